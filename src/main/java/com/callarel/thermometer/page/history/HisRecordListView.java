/*
 * Grid of stored measurement records, each drawn by a HisRecordListItemView. Tapping a record
 * opens a page holding that record's HisRecordDetailView. Its data is supplied from outside
 * through setDataList.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.CustomHatGridView;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerFeature;

public class HisRecordListView extends CustomHatGridView<RNMeasureMark> {

    public HisRecordListView(Context context) {
        this(context, null);
    }

    public HisRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int twentyDp = UiUtils.dip2px(context, 20);
        setGridPadding(twentyDp, twentyDp, twentyDp, twentyDp);
        // The row gap is half the padding, computed by a right shift: if 20dp converts to 60px,
        // rows are 30px apart.
        setRowSpacing(twentyDp >> 1);
    }

    @Override
    protected View getItemView(View itemView, ViewGroup viewGroup, RNMeasureMark measureMark, int position) {
        HisRecordListItemView hisLIV;
        // A recycled view is reused only when it is already an item view; in every other case a
        // new one is built.
        if (itemView != null && itemView instanceof HisRecordListItemView) {
            hisLIV = (HisRecordListItemView) itemView;
        } else {
            hisLIV = new HisRecordListItemView(getContext());
        }
        hisLIV.setData(measureMark);
        return hisLIV;
    }

    @Override
    protected View getEmptyView(View convertView, ViewGroup parent) {
        // The empty view is inflated afresh on each call, with no parent, and convertView is
        // ignored.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_empty_data, null);
    }

    @Override
    protected void onListItemClick(RNMeasureMark measureMark) {
        // Each click builds a new detail view, whose constructor queries the database for that
        // record's readings. The titled page is then handed to ThermometerFeature to display.
        PageView page = new PageView(getContext());
        page.setPageContentView(new HisRecordDetailView(getContext(), measureMark));
        page.setPageTitle(getResources().getString(R.string.measure_temp_detail));
        ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(page);
    }
}
