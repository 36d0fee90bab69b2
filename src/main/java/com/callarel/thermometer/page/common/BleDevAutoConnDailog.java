/*
 * Shows a dialog with a progress view while it scans for one Bluetooth device by MAC address and
 * reconnects to it. The constructor builds the view, fetches the app's EarPhoneManager and starts
 * the scan, so scanning begins before the dialog can be shown. The first scan result whose address
 * matches sets hasScaned and hands off to connectBleDev. The dialog is closed with a toast in
 * three cases: the connect succeeds, the connect fails, or the scan stops or is cancelled without
 * a match.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.manager.EarPhoneManager;

public class BleDevAutoConnDailog extends BaseDialog
{
    /**
     * Taken from the application singleton in the constructor; the same manager runs both the scan
     * and the connect.
     */
    private final EarPhoneManager earPhoneManager;

    private String mac; // e.g.  xx:xx:xx:xx:xx:xx
    /**
     * False until a matching device is found. Once true, the stop and cancel callbacks leave the
     * dialog alone and only the connect callbacks close it. It is never reset, so each dialog
     * instance makes at most one connection attempt.
     */
    private boolean hasScaned;

    public BleDevAutoConnDailog(Context context, String mac)
    {
        super(context);
        this.mac = mac;
        setTitle("连接蓝牙耳温计");
        setShowConfirmCancelBtns(false);
        RNProgressBar view = new RNProgressBar(getContext());
        view.setMessage("设备 <" + mac + "> 已断开，正在重新连接....");
        // Progress area height is 15% of the screen height, rounded: on a 1920 px tall screen that
        // is 288 px.
        final int height = Math.round(UiUtils.getScreenHeight(getContext()) * 0.15f);
        setMainContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        earPhoneManager = ThermometerApp.get().getEarPhoneManager();

        // Runs last so the manager field is already set when any scan callback uses it.
        autoConnect();
    }

    private void autoConnect()
    {
        earPhoneManager.onSearchBluetoothStart(new SearchResponse()
        {
            @Override
            public void onSearchStarted()
            {
            }

            @Override
            public void onDeviceFounded(final SearchResult result)
            {
                // Addresses are compared ignoring case. Only the first matching result calls
                // connectBleDev.
                if (!hasScaned && result.getAddress().equalsIgnoreCase(mac))
                {
                    hasScaned = true;
                    connectBleDev(result);
                }
            }

            @Override
            public void onSearchStopped()
            {
                // A scan that ends with no match means the device was not found, so close the
                // dialog and report it as disconnected. After a match this is skipped, because the
                // connect attempt is still pending.
                if (!hasScaned)
                {
                    BleDevAutoConnDailog.this.dismiss();
                    UiUtils.showToastText(getContext(), mac + " 已断开连接！");
                }
            }

            @Override
            public void onSearchCanceled()
            {
                // Same handling as a scan that stopped normally without a match.
                if (!hasScaned)
                {
                    BleDevAutoConnDailog.this.dismiss();
                    UiUtils.showToastText(getContext(), mac + " 已断开连接！");
                }
            }
        });
    }

    private void connectBleDev(final SearchResult result)
    {
        Runnable onConnected = new Runnable()
        {
            @Override
            public void run()
            {
                // The toast uses the found address, whose letter case may differ from mac.
                UiUtils.showToastText(getContext(), result.getAddress() + " 连接成功！");
                BleDevAutoConnDailog.this.dismiss();
            }
        };
        // A failure is reported with the same disconnection toast as a scan that found nothing.
        Runnable onFailed = new Runnable()
        {
            @Override
            public void run()
            {
                BleDevAutoConnDailog.this.dismiss();
                UiUtils.showToastText(getContext(), mac + " 已断开连接！");
            }
        };
        // onFailed goes before onConnected, in the same order DevConnListView uses.
        earPhoneManager.connectBluetooth(getContext(), result.getAddress(), result.getName(), onFailed, onConnected);
    }
}
