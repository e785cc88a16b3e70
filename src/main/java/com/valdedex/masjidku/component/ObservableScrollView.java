/*
 * Reports the vertical scroll direction to a single listener on every scroll change. It detects
 * the end of scrolling by reposting a delayed runnable on each change, so the end fires only after
 * a quiet spell.
 */
package com.valdedex.masjidku.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener the direction of each scroll step and when scrolling stops.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollEnd();

        void onUpScrolling();

        void onDownScrolling();
    }

    /** Scrolling counts as stopped after this many milliseconds without movement. */
    private static final int SCROLL_END_DELAY = 100;

    private ScrollViewListener scrollViewListener;
    private final Runnable scrollEnd = new Runnable() {
        @Override
        public void run() {
            // The listener is read again here because it may have been replaced or cleared after
            // the runnable was posted.
            if (scrollViewListener != null) {
                scrollViewListener.onScrollEnd();
            }
        }
    };

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener == null) {
            return;
        }
        // A change with equal t, such as a horizontal-only one, reports no direction but still
        // restarts the end timer.
        if (t > oldt) {
            scrollViewListener.onDownScrolling();
        } else if (t < oldt) {
            scrollViewListener.onUpScrolling();
        }
        // Dropping the pending runnable first means a fling of many steps yields one onScrollEnd,
        // 100 ms after the last step.
        removeCallbacks(scrollEnd);
        postDelayed(scrollEnd, SCROLL_END_DELAY);
    }
}
