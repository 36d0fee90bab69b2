/*
 * Stand-in for PageIndicatorView of the com.rd page-indicator library
 * (com.romandanylyk:pageindicatorview), which no registry here serves. It keeps only what the app
 * uses: inflation from a layout and setViewPager, drawing one dot per page with the current page's
 * dot in another colour, following the pager's page changes.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of page dots for a ViewPager.
 */
public class PageIndicatorView extends View {

    private static final int UNSELECTED_COLOR = Color.parseColor("#D9D9D9");
    private static final int SELECTED_COLOR = Color.parseColor("#00A19F");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpacing;

    private int mCount = 0;
    private int mSelection = 0;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = Math.round(4 * density);
        mSpacing = Math.round(8 * density);
    }

    /**
     * Shows one dot per page of the pager's adapter, marks the current page and follows page
     * changes.
     */
    public void setViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        mCount = adapter == null ? 0 : adapter.getCount();
        mSelection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelection = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred in the view.
        float x = (getWidth() - getDotsWidth()) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; ++i) {
            mPaint.setColor(i == mSelection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }

    private int getDotsWidth() {
        return mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
    }
}
