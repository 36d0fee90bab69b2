/*
 * Screen that turns Bluetooth on, scans for nearby devices and fills a DevConnListView with those
 * whose name contains "rn". The view is itself the scan listener. Attaching to the window
 * schedules a request to enable Bluetooth 200 ms later, and the scan starts only if that enable
 * succeeds. Detaching stops the scan, and the scan-end callbacks hide the progress bar only while
 * the view is still attached.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

public class DevConnectView extends LinearLayout implements SearchResponse
{
    private final DevConnListView devConnListView;

    public DevConnectView(@NonNull Context context)
    {
        this(context, null);
    }

    public DevConnectView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.view_devconn_view, this);
        devConnListView = findViewById(R.id.dev_list);
    }

    @Override
    public void onSearchStarted()
    {
    }

    @Override
    public void onDeviceFounded(SearchResult searchResult)
    {
        // The name match ignores case, so "RN01" and "xrnx" both pass. Results with no name are
        // skipped, which keeps the getName call in getItemView non-null.
        if (searchResult != null && searchResult.getName() != null && searchResult.getName().toLowerCase().contains("rn"))
        {
            devConnListView.addData(searchResult);
            Log.e("", "onDeviceFounded.....  " + searchResult.getName());
        }
    }

    @Override
    public void onSearchStopped()
    {
        // Scan callbacks can arrive after the view has left the window, and its child views are
        // not touched then.
        if (isAttachedToWindow())
        {
            findViewById(R.id.progressbar).setVisibility(GONE);
        }
    }

    @Override
    public void onSearchCanceled()
    {
        if (isAttachedToWindow())
        {
            findViewById(R.id.progressbar).setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Delayed by 200 ms; the attached check inside drops the work if the view was removed in
        // the meantime.
        MainThread.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isAttachedToWindow())
                {
                    return;
                }
                // 先打开蓝牙，然后才能进行扫描低功耗蓝牙设备
                ThermometerApp.get().getEarPhoneManager().openBluetooth(new BluetoothStateListener()
                {
                    @Override
                    public void onBluetoothStateChanged(boolean openOrClosed)
                    {
                        // 打开蓝牙成功
                        if (openOrClosed)
                        {
                            searchBluetoothDevices();
                        }
                        else
                        {
                            // Enabling failed: no scan runs, and a long toast tells the user.
                            UiUtils.showToastText(getContext(), getContext().getResources().getString(R.string.bluetooth_enable_failed), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }, 200);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the shared manager's scan when this view leaves the window.
        ThermometerApp.get().getEarPhoneManager().onSearchBluetoothStop();
    }

    private void searchBluetoothDevices() {
        // 开始扫描蓝牙设备
        ThermometerApp.get().getEarPhoneManager().onSearchBluetoothStart(this);
    }
}
