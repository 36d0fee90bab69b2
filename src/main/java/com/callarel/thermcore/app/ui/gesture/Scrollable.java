package com.callarel.thermcore.app.ui.gesture;

import android.graphics.Rect;

/**
 * Content larger than its viewport, moved by dragging or by smooth scrolls.
 */
public interface Scrollable {

    /**
     * What moves the content: nothing, the user's drag, or a smooth scroll.
     */
    enum ScrollState {
        IDLE, DRAGGING, SETTLING
    }

    /**
     * The visible part of the content, in content coordinates.
     */
    Rect getViewportBounds();

    /**
     * Scrolls by dx, dy over durationMs. onEnd runs when the scroll is done, onCancel when a drag or
     * another smooth scroll interrupts it.
     */
    void scrollSmoothlyBy(int dx, int dy, int durationMs, Runnable onEnd, Runnable onCancel);
}
