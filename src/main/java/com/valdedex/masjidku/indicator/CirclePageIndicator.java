/*
 * Draws one dot per page of the attached ViewPager and fills the dot of the current page. It
 * redraws when the pager reports a selection and measures again when the adapter reports a data
 * change. setViewPager registers this view as the pager's page listener and as a data observer on
 * the pager's current adapter, dropping any earlier pair. Other code receives page events through
 * the forwarding listener. currentPage is the only position state: it is read from the pager when
 * attaching and then updated on each selection or setCurrentItem.
 */
package com.valdedex.masjidku.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled. Page changes
 * are forwarded to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pageStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Adapter changes trigger a new measure, so the row's width follows the page count.
     */
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 4 dp, for example 8 px at density 2.0. Dot size, spacing and measured size
        // all derive from it.
        radius = 4 * density;
        pageFill.setStyle(Paint.Style.FILL);
        pageFill.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        pageStroke.setStyle(Paint.Style.STROKE);
        pageStroke.setStrokeWidth(density);
        pageStroke.setColor(Color.GRAY);
        currentFill.setStyle(Paint.Style.FILL);
        currentFill.setColor(Color.WHITE);
    }

    /**
     * Returns 0 until a pager with an adapter is attached. onDraw then draws nothing, and
     * onMeasure asks only for padding plus one pixel of width.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot is 2r wide and each gap between dots is 2r, plus 1 px for rounding. With r = 8
        // and 3 pages: 48 + 32 + 1 = 81 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The gap is measured center to center (4r), which is the 2r dot plus the 2r spacing that
        // onMeasure reserves.
        float gap = radius * 4;
        float totalWidth = (count - 1) * gap;
        // Centers the row of dots. With width 100, no padding, r = 8 and 3 dots: totalWidth is 64
        // and the first center sits at (100 - 64) / 2 = 18.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * gap;
            canvas.drawCircle(cx, cy, radius, pageFill);
            canvas.drawCircle(cx, cy, radius, pageStroke);
        }
        // min keeps a stale currentPage inside the row after the adapter shrinks. For example,
        // page 4 with 3 pages is drawn on the last dot.
        canvas.drawCircle(left + Math.min(currentPage, count - 1) * gap, cy, radius, currentFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again does nothing, so the listener and observer are not added
        // twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(pagesObserver);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        observedAdapter = view.getAdapter();
        // The pager must already have an adapter, or this line throws. The observer stays on this
        // adapter until setViewPager is called with a different pager.
        observedAdapter.registerDataSetObserver(pagesObserver);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first, because viewPager is null until then.
        viewPager.setCurrentItem(item);
        // Set directly as well, so the dot is right even if the pager sends no selection event.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only invalidate is needed here, because the view's size does not depend on the position.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
