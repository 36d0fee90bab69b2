/*
 * Grid of individual temperature readings, each bound to an RNTempListItemView. A flag chooses
 * whether rows show the full timestamp or only the date.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.CustomHatGridView;
import com.callarel.thermcore.bean.RNTemperature;

public class RNTempListView extends CustomHatGridView<RNTemperature> {

    /**
     * Read on every getItemView, so a change applies to rows bound afterwards; it stays true
     * unless itemShowFullMeasureTime(false) is called.
     */
    private boolean itemShowFullMeasureTime;

    public RNTempListView(Context context) {
        this(context, null);
    }

    public RNTempListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int twentyDp = UiUtils.dip2px(context, 20);
        // The top padding is half of the others (twentyDp >> 1); the sides and bottom use the full
        // value.
        setGridPadding(twentyDp, twentyDp >> 1, twentyDp, twentyDp);
        setRowSpacing(twentyDp >> 1);
        setBackgroundColor(Color.WHITE);
        itemShowFullMeasureTime = true;
    }

    public void itemShowFullMeasureTime(boolean itemShowFullMeasureTime) {
        this.itemShowFullMeasureTime = itemShowFullMeasureTime;
    }

    @Override
    protected View getItemView(View itemView, ViewGroup viewGroup, RNTemperature rnTemperature, int position) {
        RNTempListItemView tempLIV;
        // The recycled view is reused only when it is already a reading row.
        if (itemView != null && itemView instanceof RNTempListItemView) {
            tempLIV = (RNTempListItemView) itemView;
        } else {
            tempLIV = new RNTempListItemView(getContext());
        }
        tempLIV.setData(rnTemperature, itemShowFullMeasureTime);
        return tempLIV;
    }

    @Override
    protected void onListItemClick(RNTemperature rnTemperature) {

    }
}
