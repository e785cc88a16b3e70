/*
 * Builds a row of TextView tabs from a ViewPager's adapter, keeps the current one bright and draws
 * a sliding underline beneath it. setViewPager must run first, since notifyDataSetChanged and
 * updateTabStyles read the pager and its adapter. The pager's scroll callbacks store
 * currentPosition and currentOffset, which onDraw and the auto-scroll read to place the line
 * between two tabs. Each callback is passed on to the delegate after the strip has updated itself.
 */
package com.valdedex.masjidku.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page titled by the adapter's getPageTitle, a line under
 * the current tab that follows the pager's scrolling, and a tap on a tab selects its page. Page
 * changes are forwarded to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTab extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Page at the left of the pager's visible area, and how far (0 up to 1) the view has moved
     * toward the next page; set only by onPageScrolled and onPageSelected.
     */
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width, so the weighted tabs share the full width.
        setFillViewport(true);
        // onDraw paints the indicator, so drawing must stay enabled for this container.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Three dp in whole pixels, truncated: 6 px at density 2, 4 px at density 1.5.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.WHITE);
        // White tab titles need a dark strip when the layout gives none.
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0x00, 0x69, 0x5C));
        }
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks a previous pager so it no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // Lets the underline start under the current page before any scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a new call replaces the old one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /**
     * Rebuilds every tab from the adapter, so call it again after the page count or titles change.
     * It needs setViewPager to have run and the pager to have an adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Each click listener captures its own copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A page with no title gets an empty tab rather than a crash in setText.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(pad, 0, pad, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab the same share of the strip.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    /**
     * The current page comes from pager.getCurrentItem(), not currentPosition. That tab is plain
     * white and the others are white at alpha 0xB3 (179 of 255).
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == pager.getCurrentItem());
            tab.setTextColor(i == pager.getCurrentItem() ? Color.WHITE : Color.argb(0xB3, 0xFF, 0xFF, 0xFF));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing while there are no tabs, or when the stored position lies beyond the tabs
        // after the adapter shrank.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides both edges toward the next tab: with tab 0 at 0..100, tab 1 at 100..250 and
        // offset 0.4, the line spans 40..160. The last tab has no next one, so it keeps its own
        // edges.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A bar indicatorHeight pixels tall along the strip's bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        if (position < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(position);
            // Keeps the moving point a third of the strip's width from its left edge: left 200,
            // width 100, offset 0.5 and strip width 300 give 150. HorizontalScrollView keeps the
            // value within its scroll range.
            scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset) - getWidth() / 3, 0);
        }
        invalidate();
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Offset is reset so the line rests fully under the chosen tab. Text colours change only
        // here, not while dragging.
        currentOffset = 0f;
        updateTabStyles();
        invalidate();
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }
}
