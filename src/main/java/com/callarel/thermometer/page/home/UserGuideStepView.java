/*
 * One page of the user guide: it inflates a layout with an image and two text lines, and
 * setStepInfo fills them from a drawable resource id and two strings.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callarel.thermometer.R;

public class UserGuideStepView extends FrameLayout {

    public UserGuideStepView(Context context) {
        this(context, null);
    }

    public UserGuideStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGuideStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserGuideStepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.view_user_guide_step, this);
    }

    /**
     * The three children come from the layout inflated in the constructor and are looked up on
     * every call. Calling this again replaces the image and both texts.
     */
    public void setStepInfo(int res, String des1, String des2) {
        ((ImageView) findViewById(R.id.guide_step_img)).setImageResource(res);
        ((TextView) findViewById(R.id.guide_step_des_1)).setText(des1);
        ((TextView) findViewById(R.id.guide_step_des_2)).setText(des2);
    }
}
