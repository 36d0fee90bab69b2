package com.callarel.thermcore.app.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callarel.thermcore.app.ui.gesture.ClickGesture;
import com.callarel.thermcore.app.ui.gesture.ViewGesture;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid with one view per adapter item, in rows of numColumns inside the grid padding, rows apart by
 * the row spacing. With no items it shows the adapter's empty view. It scrolls vertically when the
 * rows outgrow it, and reports a tap on an item, detected by a ClickGesture.
 */
public class HatGridView extends FrameScrollView {

    public interface OnItemClickListener {
        void onItemClick(HatGridView parent, View view, int position);
    }

    /**
     * Base of the grid's adapters.
     */
    public static abstract class GridAdapter extends ItemsAdapterBase {
    }

    private ItemsAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mNumColumns = 1;
    private int mRowSpacing = 0;
    private final Rect mGridPadding = new Rect();
    private int mColumnWidth = 0;

    private final List<View> mItemViews = new ArrayList<>();
    /**
     * The last empty view from the adapter, shown while there are no items and reused next time.
     */
    private View mEmptyView;

    private final ClickGesture mClickGesture = new ClickGesture();

    private final ItemsObserver mItemsObserver = new ItemsObserver() {
        @Override
        public void onItemsChanged(int resolution) {
            rebuild();
        }

        @Override
        public void onItemsMoved(int resolution, int srcBegin, int dstBegin) {
            rebuild();
        }

        @Override
        public void onItemsModified(int resolution, int begin) {
            rebuild();
        }
    };

    private final ClickGesture.GestureListener mClickListener = new ClickGesture.GestureListener() {
        @Override
        public void onTouchDown(View view, PointF pt) {}

        @Override
        public void onTouchUp(View view, PointF pt) {}

        @Override
        public void onTouchCancel(View view, PointF pt) {}

        @Override
        public void onClick(ViewGesture gesture, View view, PointF pt, int numTaps) {
            // The point is in view coordinates, the items are laid out in content coordinates.
            int x = Math.round(pt.x) + getScrollX();
            int y = Math.round(pt.y) + getScrollY();
            for (int i = 0; i < mItemViews.size(); ++i) {
                View item = mItemViews.get(i);
                if (x >= item.getLeft() && x < item.getRight() && y >= item.getTop()
                        && y < item.getBottom()) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(HatGridView.this, item, i);
                    return;
                }
            }
        }
    };

    public HatGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Observes the adapter and builds the item views from it.
     */
    public void setAdapter(ItemsAdapter adapter) {
        if (mAdapter != null)
            mAdapter.removeObserver(mItemsObserver);
        mAdapter = adapter;
        mAdapter.addObserver(mItemsObserver);
        rebuild();
    }

    public ItemsAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        requestLayout();
    }

    public void setGridPadding(int left, int top, int right, int bottom) {
        mGridPadding.set(left, top, right, bottom);
        requestLayout();
    }

    public void setRowSpacing(int rowSpacing) {
        mRowSpacing = rowSpacing;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch down starts a new click; a drag past the slop ends it without a click.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            mClickGesture.restart(this, true);
        mClickGesture.detect(this, ev, false, mClickListener);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the children with one view per item (the old view at that position is offered for
     * reuse), or with the empty view when there are no items.
     */
    private void rebuild() {
        List<View> oldViews = new ArrayList<>(mItemViews);
        mItemViews.clear();
        removeAllViews();
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            View view = mAdapter.getItemView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
            mItemViews.add(view);
            addView(view);
        }
        if (count == 0) {
            mEmptyView = mAdapter.getEmptyView(mEmptyView, this);
            if (mEmptyView != null)
                addView(mEmptyView);
        }
    }

    private boolean showsEmptyView() {
        return mItemViews.isEmpty() && mEmptyView != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mColumnWidth = Math.max(0, width - mGridPadding.left - mGridPadding.right) / mNumColumns;
        int columnSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Items take the column width and their own height; a row is as tall as its tallest item.
        int contentHeight = mGridPadding.top + mGridPadding.bottom;
        int rowHeight = 0;
        for (int i = 0; i < mItemViews.size(); ++i) {
            View item = mItemViews.get(i);
            item.measure(columnSpec, getChildMeasureSpec(unspecified, 0, item.getLayoutParams().height));
            rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            if (i % mNumColumns == mNumColumns - 1 || i == mItemViews.size() - 1) {
                contentHeight += rowHeight + (i >= mNumColumns ? mRowSpacing : 0);
                rowHeight = 0;
            }
        }

        if (showsEmptyView()) {
            measureChild(mEmptyView, widthMeasureSpec, heightMeasureSpec);
            contentHeight = mEmptyView.getMeasuredHeight();
        }

        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
        setContentDimension(width, contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (showsEmptyView())
            mEmptyView.layout(0, 0, mEmptyView.getMeasuredWidth(), mEmptyView.getMeasuredHeight());

        int y = mGridPadding.top;
        int rowHeight = 0;
        for (int i = 0; i < mItemViews.size(); ++i) {
            int column = i % mNumColumns;
            if (column == 0 && i > 0) {
                y += rowHeight + mRowSpacing;
                rowHeight = 0;
            }
            View item = mItemViews.get(i);
            int x = mGridPadding.left + column * mColumnWidth;
            item.layout(x, y, x + item.getMeasuredWidth(), y + item.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
        }
    }
}
