/*
 * Keeps a row of chart segment drawables laid side by side from x = 0 and grows it on demand so a
 * requested area stays covered. findSegments first calls enSurePieceEnough, which adds segments at
 * either end through the two autoCreat methods, then returns the segments whose site rect overlaps
 * the search area. Subclasses supply each drawable through createLineChartDrawable, and every new
 * one gets the current redraw callback and the shared unit counts. As the row grows it is trimmed
 * at the far end, and evicted segments are released.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

/**
 * 最多能缓存30个片段
 */

public abstract class LineChartSegments {
    private Axis mHorAxis;
    private Axis mVerAxis;

    private int mHorUnitNum = 5;
    private int mVerUnitNum = 5;
    /**
     * Ordered left to right with index 0 as the leftmost segment; each new segment is placed
     * against the edge of the current end segment.
     */
    private LinkedList<LineChartDrawable> mSegments;
    /**
     * Only segments created after this is set receive it; existing segments keep the callback they
     * were given.
     */
    private ReDrawCallback mReDrawBack;
    private final int CACHE_MAX = 30;
    private Rect mTempRect = new Rect();
    /**
     * Stays 0 until the first findSegments call, which copies the leftmost segment's intrinsic
     * height.
     */
    private int mSegmentHeight = 0;

    public LineChartSegments(Axis horAxis, Axis verAxis, int horUnitNum, int verUnitNum) {
        mHorAxis = horAxis;
        mVerAxis = verAxis;
        mHorUnitNum = horUnitNum;
        mVerUnitNum = verUnitNum;
        mSegments = new LinkedList<LineChartDrawable>();
    }

    public Axis getHorAxis() {
        return mHorAxis;
    }

    public Axis getVerAxis() {
        return mVerAxis;
    }

    public void setReDrawBack(ReDrawCallback reDrawBack) {
        mReDrawBack = reDrawBack;
    }

    public int getSegmentHeight() {
        return mSegmentHeight;
    }

    /**
     * Returns the overlapping segments in left-to-right order and leaves searchArea itself
     * unchanged.
     */
    public List<LineChartDrawable> findSegments(Rect searchArea) {
        enSurePieceEnough(searchArea);

        LinkedList<LineChartDrawable> result = new LinkedList<LineChartDrawable>();
        for (int position = 0; position < mSegments.size(); position++) {
            LineChartDrawable seg = mSegments.get(position);
            //intersect原来的区域有改变，所以用temprect来代替。
            mTempRect.set(seg.getSiteRect());
            if (mTempRect.intersect(searchArea))
                result.add(result.size(), seg);
        }
        return result;
    }

    /**
     * 在最右侧片段的右边创建新片段
     */
    private LineChartDrawable autoCreatSegmentFromRight() {
        // With an empty list the first segment starts at x = 0 with index 0; otherwise it
        // continues from the last segment's right edge and the next index.
        LineChartDrawable lastPiece = mSegments.isEmpty() ? null : mSegments.get(mSegments.size() - 1);

        int nextLeftSite = lastPiece == null ? 0 : lastPiece.getSiteRect().right;
        int newPeaceIndex = lastPiece == null ? 0 : lastPiece.getPieceAttr().mIndex + 1;

        LineChartSegmentAttr attr = new LineChartSegmentAttr(newPeaceIndex, mHorUnitNum, mVerUnitNum);
        LineChartDrawable drawable = createLineChartDrawable(mHorAxis, mVerAxis, attr);
        drawable.setReDrawCallback(mReDrawBack);
        drawable.setLeftAndTop(nextLeftSite, 0);
        // Eviction runs only when the list already holds more than CACHE_MAX entries, and it drops
        // the leftmost segment, the one farthest from where the row is growing.
        if (mSegments.size() > CACHE_MAX) {
            LineChartDrawable wastePiece = mSegments.remove(0);
            wastePiece.release();
        }
        mSegments.add(mSegments.size(), drawable);
        return drawable;
    }

    /**
     * 在最左侧片段的左边创建新片段
     */
    private LineChartDrawable autoCreatSegmentFromLeft() {
        // Returns null on an empty list; enSurePieceEnough never calls this with an empty list
        // because it seeds the list first.
        if (mSegments.isEmpty())
            return null;
        int newPieceIndex;

        newPieceIndex = mSegments.get(0).getPieceAttr().mIndex - 1;

        LineChartSegmentAttr attr = new LineChartSegmentAttr(newPieceIndex, mHorUnitNum, mVerUnitNum);
        LineChartDrawable drawable = createLineChartDrawable(mHorAxis, mVerAxis, attr);
        drawable.setReDrawCallback(mReDrawBack);
        Rect rect = mSegments.get(0).getSiteRect();
        // The new segment is anchored by its right and bottom edges to the current leftmost
        // segment, so it ends where that one begins.
        drawable.setRightAndBottom(rect.left, rect.bottom);

        if (mSegments.size() > CACHE_MAX) {
            LineChartDrawable wastePiece = mSegments.remove(mSegments.size() - 1);
            wastePiece.release();
        }
        mSegments.add(0, drawable);
        return drawable;
    }

    /**
     * Adds segments until the row reaches two segment widths past each side of rect, using the
     * leftmost segment's intrinsic width. Example: a width of 100 gives a threshold of 200, so for
     * rect 350..500 the left target is 150 and the right target is 700, while a rect.left of 100
     * clamps the left target to 0.
     */
    private void enSurePieceEnough(Rect rect) {
        if (mSegments.isEmpty()) {
            autoCreatSegmentFromRight();
        }
        LineChartDrawable drawable = mSegments.get(0);
        int threshold = 2 * drawable.getIntrinsicWidth();
        mSegmentHeight = drawable.getIntrinsicHeight();
        // The first segment starts at x = 0, so clamping here means leftward growth only refills
        // space left by segments that were evicted earlier.
        int left = Math.max(0, (rect.left - threshold));
        while (left < drawable.getSiteRect().left)
            drawable = autoCreatSegmentFromLeft();

        drawable = mSegments.get(mSegments.size() - 1);
        while ((rect.right + threshold) > drawable.getSiteRect().right)
            drawable = autoCreatSegmentFromRight();
    }


    protected abstract LineChartDrawable createLineChartDrawable(Axis horAxis, Axis verAxis, LineChartSegmentAttr attr);
}
