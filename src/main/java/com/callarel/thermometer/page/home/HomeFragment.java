/*
 * Home screen fragment that switches between a connection guide and the main content based on a
 * persisted DEV_CONNECTED flag, and shows the latest measurement mark. refreshUI reads that flag
 * on inflation and again on each BLE connection callback. run queries the last mark from DBManager
 * and toggles an empty placeholder; it is called on inflation and whenever the history-record
 * listener fires. Both listeners are registered in onAttach and removed in onDetach.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.view.View;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.callarel.thermcore.app.BaseFragment;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.common.DevConnectView;

public class HomeFragment extends BaseFragment implements Runnable {

    /**
     * The callback only re-reads the stored flag; mac and status are unused, so the guide/content
     * switch follows the preference, not the event itself.
     */
    private BleConnectStatusListener listener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(final String mac, int status) {
            refreshUI();
        }
    };

    private RecentRecordView recentRecordView;
    private View emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onFinishInflated() {
        emptyView = findViewById(R.id.empty);
        recentRecordView = findViewById(R.id.recent_last_record);
        // Same navigation as the device card's connect button: a new page wrapping DevConnectView
        // is shown through ThermometerFeature.
        findViewById(R.id.connect_dev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageView pageView = new PageView(getContext());
                pageView.setPageContentView(new DevConnectView(getContext()));
                pageView.setPageTitle(getResources().getString(R.string.bluetooth_dev_connect));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
        // Both run after the view fields above are assigned, because run dereferences
        // recentRecordView and emptyView.
        refreshUI();
        run();
    }

    @Override
    public void run() {
        RNMeasureMark mark = DBManager.getInstance().queryLastMeasureMark();
        // A null mark is passed to RecentRecordView as is; the empty view is shown in that case.
        recentRecordView.setLastRecordMark(mark);
        emptyView.setVisibility(mark == null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment itself is the history-changed listener, so each record change re-runs run.
        DBManager.getInstance().addHisRecordChangedListener(this);
        ThermometerApp.get().getEarPhoneManager().addRNBleDevConnectListener(listener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DBManager.getInstance().removeHisRecordChangedListener(this);
        ThermometerApp.get().getEarPhoneManager().removeRNBleDevConnectListener(listener);
    }

    private void refreshUI() {
        // False is used when nothing is stored, which shows the guide.
        boolean connected = (Boolean) SPUtils.get(getContext(), "DEV_CONNECTED", false);
        findViewById(R.id.home_content).setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        // The guide uses GONE and the content INVISIBLE: when connected the guide takes no space,
        // while hidden content keeps its slot.
        findViewById(R.id.home_guide).setVisibility(connected ? View.GONE : View.VISIBLE);
    }
}
