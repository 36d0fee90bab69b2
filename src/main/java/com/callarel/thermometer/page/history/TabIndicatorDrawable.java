/*
 * Solid-colour bar used as the TabLayout selection indicator, filling its bounds but shifted
 * upward by a fixed offset.
 */
package com.callarel.thermometer.page.history;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TabIndicatorDrawable extends Drawable {

    private final Paint paint = new Paint();
    /**
     * Width and height are only reported as the intrinsic size; draw uses the bounds it is given.
     */
    private final int drawWidth;
    private final int drawHeight;
    private final int yOffset;

    public TabIndicatorDrawable(int color, int drawWidth, int drawHeight, int yOffset) {
        paint.setColor(color);
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.yOffset = yOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the full bounds moved up by yOffset: bounds with top 100, bottom 103 and a yOffset
        // of 10 give a bar from 90 to 93.
        canvas.drawRect(getBounds().left, getBounds().top - yOffset,
                getBounds().right, getBounds().bottom - yOffset,
                paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getIntrinsicWidth() {
        return drawWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
