/*
 * Grid list of Bluetooth scan results, each drawn as a DevConnItemView; tapping an entry connects
 * to that device. A tap shows an RNProgressDialog, then calls EarPhoneManager.connectBluetooth
 * with a failure and a success callback. Each callback closes the dialog, asks the
 * ThermometerFeature found through ManagedContext to go back, and shows a toast.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.inuker.bluetooth.library.search.SearchResult;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.CustomHatGridView;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;

public class DevConnListView extends CustomHatGridView<SearchResult>
{
    public DevConnListView(Context context)
    {
        this(context, null);
    }

    public DevConnListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onListItemClick(final SearchResult result)
    {
        // Not cancellable, so only the two callbacks below close it.
        final RNProgressDialog progressDialog = new RNProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.device_connecting));

        Runnable onConnected = new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();
                ManagedContext mc = ManagedContext.of(getContext());
                ThermometerFeature thermometerEarFeature = mc.queryFeature(ThermometerFeature.class);
                // Both outcomes leave this page, so a failed attempt also returns to the previous
                // page instead of keeping the list open.
                thermometerEarFeature.requestBack();
                UiUtils.showToastText(getContext(), result.getAddress() + " 连接成功！");
            }
        };
        Runnable onFailed = new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();
                ManagedContext mc = ManagedContext.of(getContext());
                ThermometerFeature thermometerEarFeature = mc.queryFeature(ThermometerFeature.class);
                thermometerEarFeature.requestBack();
                UiUtils.showToastText(getContext(), result.getAddress() + " 连接失败，请重试！");
            }
        };
        // Shown before the connect call, so the dialog is already up when either callback
        // dismisses it.
        progressDialog.show();
        ThermometerApp.get().getEarPhoneManager().connectBluetooth(getContext(), result.getAddress(), result.getName(), onFailed, onConnected);
    }

    @Override
    protected View getItemView(View convertView, ViewGroup parent, SearchResult data, int position)
    {
        DevConnItemView view;
        // The recycled view is reused only when it is a DevConnItemView; any other view type gets
        // a new row.
        if (convertView == null || !(convertView instanceof DevConnItemView))
        {
            view = new DevConnItemView(getContext());
        }
        else
        {
            view = (DevConnItemView)convertView;
        }
        // getName must be non-null here; DevConnectView only adds results that have a name. This
        // 'E' removal is case-sensitive, and setData repeats it after upper-casing.
        view.setData(data.getName().replace("E",""), data.getAddress());
        return view;
    }
}
