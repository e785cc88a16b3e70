/*
 * Wraps a section adapter so that each run of items sharing a header id gets a header row, and
 * draws the top group's header pinned over the list while it scrolls. setAdapter builds a
 * HeaderRowAdapter whose row table maps every list row to an item position, with header rows
 * stored as negatives; the table is rebuilt whenever the section adapter reports a change. On each
 * dispatchDraw, updateStickyHeader measures the current group's header, works out how far the next
 * header row pushes it up, and returns its bottom edge. dispatchDraw uses that edge to clip and
 * place the drawing, and dispatchTouchEvent uses it to tell whether a touch lands on the pinned
 * header. The change and offset callbacks fire from inside drawing.
 */
package com.valdedex.masjidku.stickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * ListView that shows a section header row above the first item of each header group. With
 * sticky headers on, the header of the top group stays drawn at the top of the list until the
 * next group's header pushes it up.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * Fired with currentlySticky true for a tap on the pinned header, and false for a click on a
     * header row inside the list.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, String headerId,
                boolean currentlySticky);
    }

    /**
     * Fired from updateStickyHeader only when the push-up offset differs from the last value it
     * recorded.
     */
    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    /**
     * Fired when the top group's header id differs from the one last recorded, including the first
     * pinned header after setAdapter.
     */
    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, String headerId);
    }

    /**
     * Null until an adapter is set, or after setAdapter(null); updateStickyHeader checks it before
     * any other work.
     */
    private HeaderRowAdapter rows;
    private OnHeaderClickListener headerClickListener;
    private OnStickyHeaderOffsetChangedListener offsetChangedListener;
    private OnStickyHeaderChangedListener headerChangedListener;
    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;
    /**
     * Passed back as convertView to getHeaderView on every draw, so the section adapter can rebind
     * one header view instead of making a new one per frame.
     */
    private View stickyHeader;
    /**
     * Cleared by setAdapter, so the first header after a new adapter always counts as a change.
     */
    private String stickyHeaderId;
    private int stickyItemPosition = -1;
    private int stickyOffset;
    /**
     * Set by each draw and -1 when nothing is pinned; touch handling reads the value from the most
     * recent draw.
     */
    private int stickyBottom = -1;
    /**
     * Set on ACTION_DOWN inside the pinned header and held until UP or CANCEL, so the whole
     * gesture is kept from the list.
     */
    private boolean headerTouched;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dropping the cached header and id makes the next draw get a fresh header from the new
     * adapter. Unregistering the old wrapper's observer stops the replaced adapter from rebuilding
     * a wrapper that is no longer shown.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyHeader = null;
        stickyHeaderId = null;
        if (rows != null) {
            rows.adapter.unregisterDataSetObserver(rows.observer);
        }
        rows = adapter == null ? null : new HeaderRowAdapter(adapter);
        super.setAdapter(rows);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        offsetChangedListener = listener;
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        headerChangedListener = listener;
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        invalidate();
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        stickyBottom = updateStickyHeader();
        // Nothing to pin: the list draws as usual, with no clipping.
        if (stickyBottom < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        // With drawing under the header turned off, the rows are clipped to the band below the
        // pinned header.
        if (!drawingListUnderStickyHeader) {
            canvas.clipRect(0, stickyBottom, getWidth(), getHeight());
        }
        super.dispatchDraw(canvas);
        canvas.restore();
        canvas.save();
        // The header was laid out at (0,0), so it is shifted until its bottom sits on
        // stickyBottom; with height 48 and stickyBottom 30 it is drawn from y = -18, partly above
        // the top.
        canvas.translate(getPaddingLeft(), stickyBottom - stickyHeader.getMeasuredHeight());
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Lays out the header of the top group; returns its bottom edge, or -1 when none shows. */
    private int updateStickyHeader() {
        // Subtracts the ListView's own header views to turn the adapter position into a
        // HeaderRowAdapter row; a negative result means one of those views is at the top.
        int firstRow = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!areHeadersSticky || rows == null || getChildCount() == 0 || firstRow < 0
                || firstRow >= rows.getCount()) {
            return -1;
        }
        int top = getPaddingTop();
        // A real header row that sits at or below the top padding is fully shown, so no pinned
        // copy is needed.
        if (rows.isHeaderRow(firstRow) && getChildAt(0).getTop() >= top) {
            return -1;
        }
        // A header row decodes to the item it precedes, so either kind of top row gives the item
        // of its group.
        int itemPosition = rows.itemAt(firstRow);
        String headerId = rows.adapter.getHeaderId(itemPosition);
        stickyHeader = rows.adapter.getHeaderView(itemPosition, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is exact to the content area between the paddings, and the height is left
        // free, so the header takes its natural height.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int height = stickyHeader.getMeasuredHeight();

        int offset = 0;
        // Looks only for the first header row among the visible children. With top padding 0, a
        // header height of 40 and the next header's top at 25, the offset is 15, so the pinned
        // header ends at 25 and meets the incoming one.
        for (int i = 1; i < getChildCount() && firstRow + i < rows.getCount(); i++) {
            if (rows.isHeaderRow(firstRow + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + height) {
                    offset = top + height - nextTop;
                }
                break;
            }
        }
        stickyItemPosition = itemPosition;
        // Comparing with the last id makes the listener fire once per group change, not on every
        // frame.
        if (!headerId.equals(stickyHeaderId)) {
            stickyHeaderId = headerId;
            if (headerChangedListener != null) {
                headerChangedListener.onStickyHeaderChanged(this, stickyHeader, itemPosition, headerId);
            }
        }
        if (offset != stickyOffset) {
            stickyOffset = offset;
            if (offsetChangedListener != null) {
                offsetChangedListener.onStickyHeaderOffsetChanged(this, stickyHeader, offset);
            }
        }
        return top + height - offset;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Whether the gesture belongs to the header is decided only on ACTION_DOWN, against the
        // bottom edge from the last draw.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = stickyBottom >= 0 && ev.getY() < stickyBottom;
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        // A finished tap reports the item position and header id captured at the last draw.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            headerTouched = false;
            if (headerClickListener != null) {
                headerClickListener.onHeaderClick(this, stickyHeader, stickyItemPosition, stickyHeaderId, true);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            headerTouched = false;
        }
        // Every event of a header gesture is consumed, so the rows under the header neither scroll
        // nor get clicked.
        return true;
    }

    /** The section adapter's items with a header row before the first item of each group. */
    private class HeaderRowAdapter extends BaseAdapter {

        final StickyListHeadersAdapter adapter;
        /** Item position of each row; a header row holds -(item position + 1). */
        private final ArrayList<Integer> rowItems = new ArrayList<>();
        /**
         * Registered on the section adapter in the constructor; setAdapter unregisters it when
         * this wrapper is replaced.
         */
        final DataSetObserver observer;

        HeaderRowAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            buildRows();
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    buildRows();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildRows();
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        /**
         * Rebuilds from scratch, adding a header row whenever an item's id differs from the
         * previous item's, then a row for the item. Ids A, A, B give rows -1, 0, 1, -3, 2; equal
         * ids in separate runs get separate headers.
         */
        private void buildRows() {
            rowItems.clear();
            String previous = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                String headerId = adapter.getHeaderId(i);
                if (i == 0 || !headerId.equals(previous)) {
                    rowItems.add(-(i + 1));
                }
                previous = headerId;
                rowItems.add(i);
            }
        }

        boolean isHeaderRow(int row) {
            // rowItems.get throws for a row outside the table, so callers bound-check against
            // getCount first.
            return rowItems.get(row) < 0;
        }

        int itemAt(int row) {
            int item = rowItems.get(row);
            // Decodes -(i + 1) back to i; for example, -3 gives item 2.
            return item < 0 ? -item - 1 : item;
        }

        @Override
        public int getCount() {
            return rowItems.size();
        }

        @Override
        public Object getItem(int row) {
            // A header row returns its group's header id rather than an item.
            return isHeaderRow(row) ? adapter.getHeaderId(itemAt(row)) : adapter.getItem(itemAt(row));
        }

        @Override
        public long getItemId(int row) {
            return isHeaderRow(row) ? -1 : adapter.getItemId(itemAt(row));
        }

        @Override
        public int getViewTypeCount() {
            // Header rows get the next free type index, so the list never offers an item view for
            // a header row to recycle, or the reverse.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            if (isHeaderRow(row)) {
                return adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(itemAt(row));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            // Header rows are never enabled, so the list does not treat them as item clicks; the
            // click listener set in getView handles them instead.
            return !isHeaderRow(row) && adapter.isEnabled(itemAt(row));
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            final int item = itemAt(row);
            if (!isHeaderRow(row)) {
                return adapter.getView(item, convertView, parent);
            }
            // Section adapters get an item's view asked for before its header's, and may set up
            // what the header needs there (NotifikasiAdapter makes its inflater in getView).
            adapter.getView(item, null, parent);
            View header = adapter.getHeaderView(item, convertView, parent);
            // A new listener is set on each bind, so a recycled header view reports the item of
            // the row it now shows.
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick(StickyListHeadersListView.this, v, item,
                                adapter.getHeaderId(item), false);
                    }
                }
            });
            return header;
        }
    }
}
