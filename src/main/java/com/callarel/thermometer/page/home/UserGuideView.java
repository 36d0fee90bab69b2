/*
 * Shows the user guide as a swipeable ViewPager of three UserGuideStepView pages, each built from
 * an image and two string resources. A PageIndicatorView bound to the same pager marks the current
 * page.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.callarel.thermometer.R;
import com.callarel.thermometer.page.common.RNViewPagerAdapter;

public class UserGuideView extends FrameLayout {

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.view_user_guide, this);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter receives a fixed array of views, so pages appear in array order. Adding a
        // step means adding another view here.
        viewPager.setAdapter(new RNViewPagerAdapter(new View[]{
                newStepView(R.mipmap.user_guide_step_1, R.string.user_guide_1, R.string.user_guide_open_ble),
                newStepView(R.mipmap.user_guide_step_2, R.string.user_guide_2, R.string.user_guide_dev2ear),
                newStepView(R.mipmap.user_guide_step_3, R.string.user_guide_3, R.string.user_guide_connectdev)}));


        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // The indicator is bound after the adapter is set, so the pager already holds its three
        // pages when the indicator attaches.
        pageIndicatorView.setViewPager(viewPager);
    }

    /**
     * Builds one step page, resolving both string resources through the view's context before
     * handing them to setStepInfo.
     */
    private UserGuideStepView newStepView(int res, int des1ResId, int des2ResId) {
        UserGuideStepView view = new UserGuideStepView(getContext());
        view.setStepInfo(res, getContext().getString(des1ResId), getContext().getString(des2ResId));
        return view;
    }
}
