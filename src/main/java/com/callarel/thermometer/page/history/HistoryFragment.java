/*
 * History screen with two ViewPager pages, all records and high-temperature records, each a
 * HisRecordListView. run() reloads both lists from the database. It is called once after
 * inflation, and between onAttach and onDetach it is also registered for history changes and
 * app-settings changes, so both triggers use the same refresh.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.callarel.thermcore.app.BaseFragment;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.page.common.RNViewPagerAdapter;

public class HistoryFragment extends BaseFragment
        implements Runnable {

    private HisRecordListView allRecordView;
    private HisRecordListView highRecordView;

    @Override
    protected void onFinishInflated() {
        allRecordView = new HisRecordListView(getContext());
        highRecordView = new HisRecordListView(getContext());

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new RNViewPagerAdapter(new View[] {allRecordView, highRecordView}));
        TabLayout tabLayout = findViewById(R.id.tab);
        // setupWithViewPager creates one tab per adapter page, so the two tabs already exist when
        // their texts are set below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                getResources().getColor(R.color.color_00a19f),
                UiUtils.dip2px(getContext(), 15),
                UiUtils.dip2px(getContext(), 3),
                UiUtils.dip2px(getContext(), 10)));
        tabLayout.getTabAt(0).setText(R.string.history_record_all);
        tabLayout.getTabAt(1).setText(R.string.history_record_high);
        // The initial load must come after both list views are created, because run() dereferences
        // them.
        run();
    }

    @Override
    public void run() {
        allRecordView.setDataList(DBManager.getInstance().queryMeasureMarks());
        highRecordView.setDataList(DBManager.getInstance().queryHighTempMeasureMarks());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach in matching pairs, so these singletons drop
        // their reference to this fragment when it leaves.
        DBManager.getInstance().addHisRecordChangedListener(this);
        ThermometerApp.get().addAppSettingsChangedRunnable(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DBManager.getInstance().removeHisRecordChangedListener(this);
        ThermometerApp.get().removeAppSettingsChangedRunnable(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history;
    }
}
