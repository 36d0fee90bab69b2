package com.callarel.thermcore.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.callarel.thermcore.app.ui.gesture.Scrollable;

/**
 * FrameLayout showing part of a content of the size given by setContentDimension. The view scrolls
 * itself (scrollTo), so children and drawing are placed in content coordinates. A drag past the
 * touch slop moves the content, kept within its bounds.
 */
public class FrameScrollView extends FrameLayout implements Scrollable {

    private final int mTouchSlop;

    private int mContentWidth = 0;
    private int mContentHeight = 0;

    private ScrollState mState = ScrollState.IDLE;
    private float mLastX;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    private ValueAnimator mSmoothScroll;
    private Runnable mSmoothScrollCancel;

    public FrameScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the content size; the scroll position is clamped to it.
     */
    public void setContentDimension(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public Rect getViewportBounds() {
        return new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(),
                getScrollY() + getHeight());
    }

    /**
     * Keeps the viewport inside the content.
     */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, mContentWidth - getWidth());
        int maxY = Math.max(0, mContentHeight - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public void scrollSmoothlyBy(final int dx, final int dy, int durationMs, final Runnable onEnd,
            Runnable onCancel) {
        stopSmoothScroll();
        final int startX = getScrollX();
        final int startY = getScrollY();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                scrollTo(startX + Math.round(dx * f), startY + Math.round(dy * f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An interrupted scroll was already detached by stopSmoothScroll.
                if (mSmoothScroll != animator)
                    return;
                mSmoothScroll = null;
                mSmoothScrollCancel = null;
                mState = ScrollState.IDLE;
                onEnd.run();
            }
        });
        mSmoothScroll = animator;
        mSmoothScrollCancel = onCancel;
        mState = ScrollState.SETTLING;
        animator.start();
    }

    /**
     * Called when a drag starts, with the state it interrupts (IDLE or SETTLING) and the touch
     * velocity in px/s.
     */
    protected void onDragStart(Scrollable.ScrollState state, float velocityX, float velocityY) {
    }

    /**
     * Called when a drag ends, with the state that follows (IDLE) and the touch velocity in px/s.
     */
    protected void onDragEnd(Scrollable.ScrollState state, float velocityX, float velocityY) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get the touch until it becomes a drag.
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Starts a drag once the touch moves past the slop along an axis that can scroll, then scrolls
     * by the touch movement. Returns whether a drag is going on.
     */
    private boolean trackDrag(MotionEvent ev) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != ScrollState.DRAGGING) {
                    boolean hor = mContentWidth > getWidth() && Math.abs(x - mLastX) > mTouchSlop;
                    boolean ver = mContentHeight > getHeight() && Math.abs(y - mLastY) > mTouchSlop;
                    if (!hor && !ver)
                        break;
                    ScrollState interrupted = mState;
                    stopSmoothScroll();
                    mState = ScrollState.DRAGGING;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    onDragStart(interrupted, mVelocityTracker.getXVelocity(),
                            mVelocityTracker.getYVelocity());
                }
                // The movement since the touch down counts, slop included; fractions carry over.
                int dx = (int) (mLastX - x);
                int dy = (int) (mLastY - y);
                scrollBy(dx, dy);
                mLastX -= dx;
                mLastY -= dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == ScrollState.DRAGGING) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    mState = ScrollState.IDLE;
                    onDragEnd(mState, mVelocityTracker.getXVelocity(),
                            mVelocityTracker.getYVelocity());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return mState == ScrollState.DRAGGING;
    }

    private void stopSmoothScroll() {
        if (mSmoothScroll == null)
            return;
        ValueAnimator animator = mSmoothScroll;
        Runnable onCancel = mSmoothScrollCancel;
        mSmoothScroll = null;
        mSmoothScrollCancel = null;
        mState = ScrollState.IDLE;
        animator.cancel();
        onCancel.run();
    }
}
