package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.BleDevAutoConnDailog;
import com.callarel.thermometer.page.common.DevConnItemView;
import com.callarel.thermometer.page.common.DevConnListView;
import com.callarel.thermometer.page.home.DeviceInfoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialog that reconnects a thermometer that dropped. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    private StandInThermometer thermometer;
    private ThermometerActivity main;
    private DeviceInfoView panel;

    @Before
    public void setUp() {
        thermometer = new StandInThermometer(NAME, MAC);
        main = openConnected(thermometer);
        panel = find(main.findViewById(android.R.id.content), DeviceInfoView.class);
    }

    /**
     * Both checks must hold, so a panel whose disconnect view is GONE or VISIBLE counts as not
     * connected even when the info view shows.
     */
    private boolean panelConnected() {
        return panel.findViewById(R.id.device_info).getVisibility() == View.VISIBLE
                && panel.findViewById(R.id.device_info__disconnect).getVisibility() == View.INVISIBLE;
    }

    /**
     * Counts every BleDevAutoConnDailog shown so far in the test, dismissed ones included, so two
     * dialogs opened for one drop would give 2, not 1.
     */
    private static int reconnectDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof BleDevAutoConnDailog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void droppedDeviceIsFoundAgainAndReconnected() {
        thermometer.drop();
        // One simulated second covers the whole round trip: the dialog opened, the device was
        // found and linked again, and the dialog was already dismissed.
        idleFor(1000);
        assertTrue(dialog() instanceof BleDevAutoConnDailog);
        assertFalse(dialog().isShowing());
        assertEquals(MAC + " 连接成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(thermometer.isConnected());
        assertTrue(panelConnected());
        assertEquals(1, reconnectDialogs());
    }

    @Test
    public void deviceOutOfRangeClosesDialogAfterTheWholeScan() {
        thermometer.outOfRange();
        idle();
        Dialog reconnect = dialog();
        assertTrue(reconnect instanceof BleDevAutoConnDailog && reconnect.isShowing());
        assertFalse(panelConnected());
        // After the first idle the dialog is still open at 16.9 s and closed by 17.1 s, which pins
        // the end of the scan between those two points.
        idleFor(16_900);
        assertTrue(reconnect.isShowing());
        idleFor(200);
        assertFalse(reconnect.isShowing());
        assertEquals(MAC + " 已断开连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(panelConnected());
    }

    @Test
    public void switchingToAnotherDeviceDoesNotReconnectTheFirst() {
        String other = "22:33:44:55:66:77";
        new StandInThermometer("RNE-5678", other).comeInRange();
        tap(main, R.id.device_info__connect);
        idleFor(1200);
        DevConnListView list = find(topPage(main), DevConnListView.class);
        tapItem(list, row(list, other));
        idleFor(2000);
        assertEquals(other + " 连接成功！", ShadowToast.getTextOfLatestToast());
        // Switching must end the first link without treating it as a drop: no auto-connect dialog
        // opens, and the panel shows the second device's serial.
        assertFalse(thermometer.isConnected());
        assertEquals(0, reconnectDialogs());
        assertTrue(panelConnected());
        assertEquals(other, ((TextView) panel.findViewById(R.id.device_info__dev_sn)
                .findViewById(com.callarel.thermcore.R.id.value)).getText().toString());
    }

    /**
     * Depth-first search for the DevConnItemView whose serial text equals mac. An item view that
     * does not match is not searched inside, and null means no row matched.
     */
    private static View row(View view, String mac) {
        if (view instanceof DevConnItemView) {
            TextView sn = view.findViewById(R.id.view_devconn_item_sn);
            return mac.equals(sn.getText().toString()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), mac);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
