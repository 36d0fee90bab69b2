/*
 * Horizontal tab bar that inflates its tabs from a layout and treats each direct child as one tab,
 * identified by its child index. A click selects that child, clears the old tab's selected state,
 * and reports the change to a single listener.
 */
package com.callarel.thermometer.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callarel.thermometer.R;

public class BottomTabBar extends LinearLayout implements View.OnClickListener {

    /**
     * -1 means no tab has been selected yet.
     */
    private int selectIndex = -1;
    private SelectTabChangedListener listener;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_bottom_tabbar, this);

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setSelectTab(int index) {
        if (index == selectIndex) {
            return;
        }
        // A repeated index or one out of range is ignored. The listener gets the old index before
        // the field updates, so a first selection of tab 2 reports (-1, 2).
        if (index >= 0 && index < getChildCount()) {
            if (selectIndex >= 0) {
                getChildAt(selectIndex).setSelected(false);
            }
            getChildAt(index).setSelected(true);

            if (listener != null) {
                listener.onSelectTabChanged(selectIndex, index);
            }
            selectIndex = index;
        }
    }

    /**
     * 设置标签选中事件监听
     */
    public void setSelectTabChangedListener(SelectTabChangedListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // indexOfChild returns -1 for a view that is not a child, and the range check in
        // setSelectTab rejects that.
        setSelectTab(indexOfChild(v));
    }

    public interface SelectTabChangedListener {

        /**
         * 处理选择某一标签时的事件
         *
         * @param previous 当前之前选中项
         * @param select   当前选中项
         */
        void onSelectTabChanged(int previous, int select);
    }

}
