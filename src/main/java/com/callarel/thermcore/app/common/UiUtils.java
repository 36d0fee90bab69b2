/*
 * Helpers for views: toasts, screen size and dp-to-pixel conversion, one-shot callbacks tied to a
 * view's next layout or draw, animations with an end callback, centred text drawing and touch
 * measures. The one-shot helpers remove their ViewTreeObserver listener before running the
 * runnable, so each fires only once. runAfterDraw builds on runPreDraw and then posts to the
 * view's queue.
 */
package com.callarel.thermcore.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

/**
 * Description：界面相关工具
 */
public final class UiUtils {

    private static final long FLY_DURATION = 300;

    private UiUtils() {
    }

    public static void showToastText(Context context, String text) {
        showToastText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 在view下一次绘制之后执行一次。OnDrawListener不能在onDraw中注销，
     * 所以在pre-draw时注销，再post到绘制之后执行。
     */
    public static void runAfterDraw(final View view, final Runnable runnable) {
        runPreDraw(view, new Runnable() {
            @Override
            public void run() {
                // The posted runnable is queued on the view's message queue, so it runs after the
                // current traversal, which includes the draw that follows this pre-draw.
                view.post(runnable);
            }
        });
    }

    /** 在view下一次布局完成后执行一次 */
    public static void runAfterLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener before running keeps it one-shot, even if the runnable
                // causes another layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /** 在view下一次绘制之前（已测量、布局）执行一次 */
    public static void runPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The observer is read again: the one from before attach is merged and dead.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    /** 以view中心为轴缩放，结束后执行onEnd */
    public static void scaleView(View view, float fromX, float toX, float fromY, float toY,
                                 long duration, boolean fillAfter, Runnable onEnd) {
        // Pivot values of 0.5 relative to the view itself put the scaling centre at the view's
        // centre.
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(fillAfter);
        startAnimation(view, anim, onEnd);
    }

    /** 从屏幕右边缘飞入，结束后执行onEnd */
    public static void flyViewInFromRight(View view, Runnable onEnd) {
        // The animation starts offset to the right by the full screen width and ends at the view's
        // own position.
        TranslateAnimation anim = new TranslateAnimation(getScreenWidth(view.getContext()), 0, 0, 0);
        anim.setDuration(FLY_DURATION);
        startAnimation(view, anim, onEnd);
    }

    /** 飞出到屏幕右边缘，结束后执行onEnd */
    public static void flyViewOutToRight(View view, Runnable onEnd) {
        TranslateAnimation anim = new TranslateAnimation(0, getScreenWidth(view.getContext()), 0, 0);
        anim.setDuration(FLY_DURATION);
        // Stays outside until onEnd removes or hides the view.
        anim.setFillAfter(true);
        startAnimation(view, anim, onEnd);
    }

    /**
     * onEnd is run without a null check, so callers must pass a runnable.
     */
    private static void startAnimation(View view, Animation anim, final Runnable onEnd) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /** 在rect中居中绘制文本 */
    public static void drawText(Canvas canvas, Rect rect, String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The left edge is set half the measured text width left of the centre.
        float x = rect.centerX() - paint.measureText(text) / 2;
        // Ascent is negative and descent positive, so with ascent -30 and descent 8 the baseline
        // goes 11 below centerY, centring the glyph box vertically.
        float y = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x, y, paint);
    }

    public static int getDoubleTapTimeout() {
        return ViewConfiguration.getDoubleTapTimeout();
    }

    public static float calcDistance(PointF p1, PointF p2) {
        // Euclidean distance, for example (0,0) to (3,4) gives 5.
        return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    public static int getScaledPagingTouchSlop(Context context) {
        // The slop comes from the context's ViewConfiguration, already scaled for the screen
        // density.
        return ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }
}
