/*
 * Shows a card describing the connected Bluetooth thermometer and offers two actions: opening the
 * device-connect page and starting a measurement. refreshView picks between a details panel and a
 * disconnected panel from EarPhoneManager's connection state, and fills the type, power, serial
 * and status rows. It runs once at construction and again on every connection callback. While
 * attached to a window the view is also registered as the power-changed listener, so its run
 * method updates only the power row's value. Both listeners are added in onAttachedToWindow and
 * removed in onDetachedFromWindow, so callbacks stop once the view leaves the window.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.KeyValueView;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.util.RNBLEConst;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.manager.EarPhoneManager;
import com.callarel.thermometer.page.common.DevConnectView;
import com.callarel.thermometer.page.common.RNLowPowerDialog;
import com.callarel.thermometer.page.common.RecordTypeSelectionDialog;
import com.callarel.thermometer.page.common.SizeLabel;

public class DeviceInfoView extends FrameLayout implements Runnable {

    /**
     * Connection callbacks ignore the mac and status arguments and rebuild the card from the
     * manager's current state.
     */
    private BleConnectStatusListener listener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(final String mac, int status) {
            refreshView();
        }
    };

    /**
     * Kept so run can update the power value without a lookup on each power change; refreshView
     * reinitializes the same row through its id.
     */
    private KeyValueView powerView;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this FrameLayout, so every findViewById below searches the inflated
        // layout's children.
        View.inflate(context, R.layout.view_device_info, this);
        this.setBackground(getResources().getDrawable(R.drawable.drawable_white_rect));
        findViewById(R.id.device_info__connect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh page around a new DevConnectView and hands it to the
                // ThermometerFeature found through the managed context.
                PageView pageView = new PageView(getContext());
                pageView.setPageContentView(new DevConnectView(getContext()));
                pageView.setPageTitle(getResources().getString(R.string.bluetooth_dev_connect));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        findViewById(R.id.device_info__measure_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 电量过低时不允许开始测量
                if (ThermometerApp.get().getEarPhoneManager().getBleDevPower() < RNBLEConst.LOW_POWER) {
                    RNLowPowerDialog dialog = new RNLowPowerDialog(getContext());
                    dialog.setMessage(getContext().getString(R.string.low_power_unmeasure));
                    dialog.show();
                } else {
                    // Reached only when power is at or above RNBLEConst.LOW_POWER; below it the
                    // record type picker is never shown.
                    new RecordTypeSelectionDialog(getContext()).show();
                }
            }
        });
        // Assigned before any attach, so run never sees a null field once power callbacks are
        // registered.
        powerView = findViewById(R.id.device_info__dev_power);
        // Initial fill, so the card reflects the state at creation instead of waiting for the
        // first connection event.
        refreshView();
    }

    @Override
    public void run() {
        // Rewrites only the value text; the key and styling stay as initKeyValueView set them.
        powerView.setValue(ThermometerApp.get().getEarPhoneManager().getBleDevPowerText());
    }

    private void refreshView() {
        EarPhoneManager mgr = ThermometerApp.get().getEarPhoneManager();
        if (mgr.isRNBleDevConnected()) {
            // Both panels are toggled with INVISIBLE, so each keeps its layout space and the card
            // size does not change between states.
            findViewById(R.id.device_info).setVisibility(VISIBLE);
            findViewById(R.id.device_info__disconnect).setVisibility(INVISIBLE);
            initKeyValueView(R.id.device_info__dev_type, R.string.device_dev_type, mgr.getConnectedBleDevName());
            initKeyValueView(R.id.device_info__dev_power, R.string.device_dev_power, ThermometerApp.get().getEarPhoneManager().getBleDevPowerText());
            initKeyValueView(R.id.device_info__dev_sn, R.string.device_dev_sn, mgr.getConnectedBleDevMac());
            // Sets the key and styling; the plain value is replaced right after by the HTML
            // version.
            initKeyValueView(R.id.device_info__dev_status, R.string.device_dev_status, "已连接");
            // SizeLabel is passed to Html.fromHtml as the tag handler for the custom size tag that
            // makeBeautyString emits, which Html does not handle itself.
            SizeLabel sizeLabel = new SizeLabel(12);
            String text = String.format("%s已连接", makeBeautyString("(设备已自检,工作正常)"), "#ff0000");
            ((KeyValueView) findViewById(R.id.device_info__dev_status)).setValue(Html.fromHtml(text, null, sizeLabel));
        } else {
            findViewById(R.id.device_info).setVisibility(INVISIBLE);
            findViewById(R.id.device_info__disconnect).setVisibility(VISIBLE);
        }
    }

    private void initKeyValueView(int viewId, int key, String value) {
        KeyValueView kv = findViewById(viewId);
        kv.setKeyValue(getResources().getString(key), value);
        // Value and key rows share the 15sp size and differ only in color.
        kv.setValueViewAttr(getResources().getColor(R.color.color_172641), 15, TypedValue.COMPLEX_UNIT_SP);
        kv.setKeyViewAttr(getResources().getColor(R.color.color_73172641), 15, TypedValue.COMPLEX_UNIT_SP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same listener object and this instance must be passed to the remove calls in
        // onDetachedFromWindow for unregistration to match.
        ThermometerApp.get().getEarPhoneManager().addRNBleDevConnectListener(listener);
        ThermometerApp.get().getEarPhoneManager().addRNBleDevPowerChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThermometerApp.get().getEarPhoneManager().removeRNBleDevConnectListener(listener);
        ThermometerApp.get().getEarPhoneManager().removeRNBleDevPowerChangedListener(this);
    }

    private String makeBeautyString(String content) {
        // Default highlight color used for the status note.
        return makeBeautyString(content, "#00a19f");
    }

    private String makeBeautyString(String content, String colorStr) {
        // Wraps content in font, bold and size tags; size is not a built-in Html tag, so its
        // effect depends on the tag handler given to Html.fromHtml.
        return "<font color=\"" + colorStr + "\"> <b> <size>" + content + "</size> </b> </font>";
    }
}
