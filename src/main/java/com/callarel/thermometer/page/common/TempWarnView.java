/*
 * Shows the current warning label over its parent. It slides in from the right when leaving the
 * unknown or normal level, slides out when returning to normal, and pulses its text when moving
 * between other levels. It starts invisible at HOT_LEVEL_U. Slide animations are built after
 * layout because they use the view's width, and the view centres itself vertically once
 * setParentHeight has been called.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.R;

public class TempWarnView extends FrameLayout {

    private final TextView valueView;

    private TempWarnType lastWarnType;

    private int parentHeight = -1;

    private View tipsView;

    private Animation inAnimation;

    private Animation outAnimation;

    public TempWarnView(Context context) {
        this(context, null);
    }

    public TempWarnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempWarnView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TempWarnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.view_temp_warn, this);
        valueView = findViewById(R.id.value);

        setWillNotDraw(false);

        lastWarnType = TempWarnType.HOT_LEVEL_U;
        setVisibility(INVISIBLE);

        UiUtils.runAfterLayout(this, new Runnable() {
            @Override
            public void run() {
                // Slide distance equals the view's width, which is only known after layout.
                inAnimation = new TranslateAnimation(getWidth(), 0, 0, 0);
                inAnimation.setDuration(500);
                outAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
                outAnimation.setDuration(500);
            }
        });

        UiUtils.runPreDraw(this, new Runnable() {
            @Override
            public void run() {
                // Until setParentHeight is called, no centring is done. A parent of 800 and a view
                // of 200 give a top margin of 300.
                if (parentHeight < 0) return;

                FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
                lp.topMargin = (parentHeight - getMeasuredHeight()) >> 1;
                setLayoutParams(lp);
            }
        });

        tipsView = findViewById(R.id.tips);
    }



    public void setParentHeight(int height) {
        this.parentHeight = height;
    }

    public void setValue(float tmp, float envTmp) {
        TempWarnType type = TempWarnType.getCurType(tmp, envTmp);
        // Repeated readings in the same band cause no UI work, so running animations are not
        // restarted.
        if (lastWarnType == type) {
            return;
        }

        // The hint is hidden for ambient, warm-up and detached warnings and shown only for
        // body-temperature levels.
        if (type == TempWarnType.HOT_LEVEL_L || type == TempWarnType.HOT_LEVEL_1
                || type == TempWarnType.HOT_LEVEL_H || type == TempWarnType.HOT_LEVEL_T) {
            tipsView.setVisibility(GONE);
        } else {
            tipsView.setVisibility(VISIBLE);
        }

        valueView.setTextColor(type.color);
        valueView.setText(type.des);

        // Checked on the previous level, so the first reading slides the view in even when it is
        // normal.
        if (lastWarnType == TempWarnType.HOT_LEVEL_U || lastWarnType == TempWarnType.HOT_LEVEL_2) {
            startAnimation(inAnimation);
            setVisibility(VISIBLE);
        } else if (type == TempWarnType.HOT_LEVEL_2) {
            startAnimation(outAnimation);
            setVisibility(INVISIBLE);
        } else {
            // Shrinks the text to 0.6 over 150 ms, then springs it back to full size with
            // overshoot.
            UiUtils.scaleView(valueView, 1f, 0.6f, 1f, 0.6f, 150, true, new Runnable() {
                @Override
                public void run() {
                    valueView.clearAnimation();
                    ScaleAnimation toNormal = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    toNormal.setDuration(150);
                    toNormal.setFillAfter(true);
                    toNormal.setInterpolator(new OvershootInterpolator(2));
                    valueView.startAnimation(toNormal);
                }
            });
        }

        lastWarnType = type;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        canAnimate();
    }
}
