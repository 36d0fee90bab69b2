package com.callarel.thermcore.app.ui.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.callarel.thermcore.app.common.UiUtils;

/**
 * A gesture fed with a view's motion events through detect() until it stops detecting; restart()
 * readies it for the next sequence. Touch down, up and cancel go to the listener here, subclasses
 * recognise their gesture in doDetect.
 */
public abstract class ViewGesture {
    public interface GestureListener {
        void onTouchDown(View view, PointF pt);

        void onTouchUp(View view, PointF pt);

        void onTouchCancel(View view, PointF pt);
    }

    private boolean mDetecting = true;
    private boolean mDelayTouchUp = false;
    /**
     * Grows on every restart, so a touch up delayed from an earlier sequence is dropped.
     */
    private int mSequence = 0;

    public void restart(View view, boolean startDetecting) {
        mDetecting = startDetecting;
        mDelayTouchUp = false;
        mSequence++;
        doRestart(view, startDetecting);
    }

    /**
     * Passes one event to the gesture. delayed is true for a touch up held back by delayTouchUp and
     * delivered again after the double tap timeout.
     */
    public void detect(final View view, MotionEvent motion, boolean delayed,
            final GestureListener listener) {
        if (!mDetecting) {
            return;
        }

        doDetect(view, motion, delayed, listener);

        final PointF pt = new PointF(motion.getX(), motion.getY());
        switch (motion.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(view, pt);
                break;
            case MotionEvent.ACTION_UP:
                if (delayed || !mDelayTouchUp) {
                    listener.onTouchUp(view, pt);
                    break;
                }
                // More taps may follow: the same touch up comes back, marked delayed, once the
                // double tap timeout has passed. If detection ended meanwhile only onTouchUp runs.
                final MotionEvent copy = MotionEvent.obtain(motion);
                final int sequence = mSequence;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sequence == mSequence) {
                            if (mDetecting) {
                                detect(view, copy, true, listener);
                            } else {
                                listener.onTouchUp(view, pt);
                            }
                        }
                        copy.recycle();
                    }
                }, UiUtils.getDoubleTapTimeout());
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchCancel(view, pt);
                break;
            default:
                break;
        }
    }

    public boolean keepDetecting() {
        return mDetecting;
    }

    protected void keepDetecting(boolean keepDetecting) {
        mDetecting = keepDetecting;
    }

    /**
     * While set, a touch up reaches the listener only after the double tap timeout.
     */
    protected void delayTouchUp(boolean delay) {
        mDelayTouchUp = delay;
    }

    protected abstract void doRestart(View view, boolean startDetecting);

    protected abstract void doDetect(View view, MotionEvent motion, boolean delayed,
            GestureListener listener);
}
