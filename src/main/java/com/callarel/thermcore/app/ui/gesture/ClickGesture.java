package com.callarel.thermcore.app.ui.gesture;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.callarel.thermcore.app.common.UiUtils;

/**
 * A gesture that represents a touch click (i.e n taps).
 */
public class ClickGesture extends ViewGesture {
    public interface GestureListener extends ViewGesture.GestureListener {
        void onClick(ViewGesture gesture, View view, PointF pt, int numTaps);
    }

    private final int mNumTaps;
    private final TapGesture mTapGesture;

    private int mTapCount;
    private PointF mLastTapPoint;
    private long mLastTapTime;

    /**
     * With numTaps 2, touch up is delayed for the first tap, where the count 0 is below 1, but not
     * for the second.
     */
    public ClickGesture(int numTaps) {
        mTapGesture = new TapGesture();
        mTapCount = 0;
        mLastTapPoint = new PointF();
        mLastTapTime = 0;
        mNumTaps = numTaps;
    }

    public ClickGesture() {
        this(1);
    }

    @Override
    protected void doRestart(final View view, boolean startDetecting) {
        mTapGesture.restart(view, startDetecting);
        // Tap state is cleared only when detection starts; the inner tap gesture is restarted
        // either way.
        if (startDetecting) {
            mTapCount = 0;
            // A fresh point is allocated because the old one may be the object passed to onTap.
            mLastTapPoint = new PointF();
            mLastTapTime = 0;
        }
    }

    @Override
    protected void doDetect(final View view, final MotionEvent motion, final boolean delayed,
            ViewGesture.GestureListener listener) {
        switch (motion.getActionMasked()) {
            // A cancel ends detection before the tap gesture sees the event.
            case MotionEvent.ACTION_CANCEL:
                keepDetecting(false);
                return;
            default:
                break;
        }

        // Any other listener type ends detection, since onClick could not be delivered.
        if (!(listener instanceof ClickGesture.GestureListener)) {
            keepDetecting(false);
            return;
        }

        // Copy the listener into a local variable for use in callbacks.
        final ClickGesture.GestureListener clickListener = (ClickGesture.GestureListener) listener;

        // Capture the time of the motion event in question as closed over state
        // for comparison further down.
        final long motionTime = motion.getEventTime();

        // If we've already received a tap, then this tap is only valid if it happened within the
        // allotted time/distance. Otherwise we fail immediately.
        if (mTapCount > 0) {
            long diff = motionTime - mLastTapTime;
            // The gap is measured between event times, so a tap arriving exactly at the timeout
            // already counts as too late.
            if (diff >= UiUtils.getDoubleTapTimeout()) {
                keepDetecting(false);
                return;
            }
            final PointF tapPt = new PointF(motion.getX(), motion.getY());
            float dist = UiUtils.calcDistance(tapPt, mLastTapPoint);
            // A tap farther than the paging touch slop from the previous tap breaks the sequence.
            if (dist > UiUtils.getScaledPagingTouchSlop(view.getContext())) {
                keepDetecting(false);
                return;
            }
        }

        // Delay the touch up while more taps are still expected.
        delayTouchUp(mTapCount < (mNumTaps - 1));

        // Run the detection for the tap gesture to see if there is a tap registered in this event.
        mTapGesture.detect(view, motion, delayed, new TapGesture.GestureListener() {
            @Override
            public void onTouchDown(View view, PointF pt) {}

            @Override
            public void onTouchUp(View view, PointF pt) {}

            @Override
            public void onTouchCancel(View view, PointF pt) {}

            @Override
            public void onTap(ViewGesture gesture, View view, PointF pt) {
                mTapCount++;

                // Taps past the required count end detection without a second onClick.
                if (mTapCount > mNumTaps) {
                    // We've already fulfilled the conditions for this gesture and further taps
                    // should not be processed.
                    keepDetecting(false);
                } else if (mTapCount == mNumTaps) {
                    // We've reached the tap limit so this gesture is complete. But if this is a
                    // delayed event, only complete once the double tap timeout has passed.
                    final long now = SystemClock.uptimeMillis();
                    // Event times and SystemClock.uptimeMillis share the uptime base, so this gap
                    // is comparable. A delayed event that arrives before the timeout fires
                    // nothing.
                    if (!delayed || (now - motionTime) >= UiUtils.getDoubleTapTimeout()) {
                        keepDetecting(false);
                        clickListener.onClick(ClickGesture.this, view, pt, mNumTaps);
                    }
                }

                // Capture the tap details for the next callback (to compare timeframe and position
                // for assurance).
                mLastTapPoint = pt;
                mLastTapTime = motion.getEventTime();
            }
        });

        // Continue detecting iff we haven't completed an interaction sequence and the tap gesture
        // should still be active.
        keepDetecting(keepDetecting() && mTapGesture.keepDetecting());
    }
}
