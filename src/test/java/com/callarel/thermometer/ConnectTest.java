/*
 * Drives the connect flow end to end with StandInThermometer devices. setUp puts the named device,
 * at 80% battery, in range along with a second device called ABC-9, then opens Home. scan() opens
 * the scan page, turns Bluetooth on and gathers the listed rows through collect(). The tests then
 * tap a row and check the toast, the progress dialog, the closed scan page and the link state, or
 * connect from Home and watch the device panel follow battery changes and a drop.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.DevConnItemView;
import com.callarel.thermometer.page.common.DevConnListView;
import com.callarel.thermometer.page.common.DevConnectView;
import com.callarel.thermometer.page.common.RNProgressDialog;
import com.callarel.thermometer.page.home.DeviceInfoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The scan page, connecting, and Home's device panel. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private StandInThermometer thermometer;
    private ThermometerActivity main;

    @Before
    public void setUp() {
        grantPermissions();
        thermometer = new StandInThermometer(NAME, MAC);
        thermometer.setBattery(80);
        thermometer.comeInRange();
        // ABC-9 is in range too, so the one-row check in the first test shows that the scan leaves
        // this device out of the list.
        new StandInThermometer("ABC-9", "AA:BB:CC:DD:EE:FF").comeInRange();
        main = openMain();
    }

    /** Opens the scan page from Home, lets Bluetooth come on and returns the rows it lists. */
    private List<DevConnItemView> scan() {
        tap(main, R.id.connect_dev);
        assertNotNull(find(topPage(main), DevConnectView.class));
        idleFor(200);
        // The adapter is expected to be enabled after idleFor(200), before bluetoothTurnsOn() is
        // called; the further idleFor(1000) gives the scan time to fill the list.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        bluetoothTurnsOn();
        idleFor(1000);
        List<DevConnItemView> rows = new ArrayList<>();
        collect(find(topPage(main), DevConnListView.class), rows);
        return rows;
    }

    /**
     * Depth-first walk that appends every DevConnItemView in child order. It recurses only into
     * other ViewGroups, so a row's own children are never searched, and leaf views that are not
     * rows are skipped.
     */
    private static void collect(View view, List<DevConnItemView> rows) {
        if (view instanceof DevConnItemView) {
            rows.add((DevConnItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }


    @Test
    public void scanListsOnlyRnDevicesAndTapConnects() {
        List<DevConnItemView> rows = scan();
        assertEquals(1, rows.size());
        assertEquals("RN-1234", text(rows.get(0), R.id.view_devconn_item_name));
        assertEquals(MAC, text(rows.get(0), R.id.view_devconn_item_sn));

        // Tapping the row starts the link. After idleFor(2000) the success toast carries the MAC,
        // the progress dialog has been dismissed, the scan page is gone and the thermometer
        // reports a connection.
        tapItem(find(topPage(main), DevConnListView.class), rows.get(0));
        idleFor(2000);
        assertEquals(MAC + " 连接成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof RNProgressDialog);
        assertFalse(dialog().isShowing());
        assertNull(find(topPage(main), DevConnectView.class));
        assertTrue(thermometer.isConnected());
    }

    @Test
    public void deviceThatDoesNotAnswerFailsAfterAllRetries() {
        List<DevConnItemView> rows = scan();
        // Leaving range after the scan means no connect attempt is answered: the dialog is still
        // up at 79_000, and 2_000 later it is gone and the failure toast has appeared.
        thermometer.outOfRange();
        tapItem(find(topPage(main), DevConnListView.class), rows.get(0));
        idleFor(79_000);
        assertTrue(dialog() instanceof RNProgressDialog && dialog().isShowing());
        idleFor(2000);
        assertEquals(MAC + " 连接失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertNull(find(topPage(main), DevConnectView.class));
        assertFalse(app().getEarPhoneManager().isRNBleDevConnected());
    }

    @Test
    public void devicePanelShowsTheLinkAndPollsBattery() {
        DeviceInfoView panel = find(main.findViewById(android.R.id.content), DeviceInfoView.class);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.device_info__disconnect).getVisibility());
        // Before connecting, only the disconnected view shows; connectFromHome swaps it for the
        // info block, which fills in type, battery, MAC and status.
        connectFromHome(main);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.device_info).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.device_info__disconnect).getVisibility());
        assertEquals("RN-1234", value(panel, R.id.device_info__dev_type));
        assertEquals("80%", value(panel, R.id.device_info__dev_power));
        assertEquals(MAC, value(panel, R.id.device_info__dev_sn));
        assertTrue(value(panel, R.id.device_info__dev_status).endsWith("已连接"));

        thermometer.setBattery(55);
        // The panel polls battery: the new 55% appears after idleFor(5000) with no other trigger.
        idleFor(5000);
        assertEquals("55%", value(panel, R.id.device_info__dev_power));

        // A drop flips the panel back to the disconnected view after a single idle().
        thermometer.outOfRange();
        idle();
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.device_info).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.device_info__disconnect).getVisibility());
    }
}
