package com.callarel.thermcore.app.ui.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.callarel.thermcore.app.common.UiUtils;

/**
 * A touch down followed by a touch up within the touch slop is a tap. Detection goes on for further
 * taps, and ends when a touch moves past the slop or is cancelled.
 */
public class TapGesture extends ViewGesture {
    public interface GestureListener extends ViewGesture.GestureListener {
        void onTap(ViewGesture gesture, View view, PointF pt);
    }

    /**
     * Where the current touch went down, or null between touches.
     */
    private PointF mDownPoint;

    @Override
    protected void doRestart(View view, boolean startDetecting) {
        mDownPoint = null;
    }

    @Override
    protected void doDetect(View view, MotionEvent motion, boolean delayed,
            ViewGesture.GestureListener listener) {
        PointF pt = new PointF(motion.getX(), motion.getY());
        switch (motion.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint = pt;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownPoint != null && beyondSlop(view, pt)) {
                    keepDetecting(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch up without its touch down (e.g. a delayed one) is no tap.
                if (mDownPoint == null) {
                    break;
                }
                if (beyondSlop(view, pt)) {
                    keepDetecting(false);
                } else if (listener instanceof TapGesture.GestureListener) {
                    ((TapGesture.GestureListener) listener).onTap(this, view, pt);
                }
                mDownPoint = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                keepDetecting(false);
                break;
            default:
                break;
        }
    }

    private boolean beyondSlop(View view, PointF pt) {
        float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        return UiUtils.calcDistance(pt, mDownPoint) > slop;
    }
}
