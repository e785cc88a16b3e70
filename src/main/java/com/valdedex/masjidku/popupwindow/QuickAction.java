/*
 * Builds a vertical list of TextView rows inside a ScrollView and shows it in a PopupWindow
 * dropped below an anchor. addActionItem appends rows in call order, and each row keeps its
 * position and the item's id for the click. The listener is read when the click happens, so it may
 * be set before or after items are added. Rows are never removed.
 */
package com.valdedex.masjidku.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Popup menu of action items shown under an anchor view. A click on an item reports its 0-based
 * position and its action id, then closes the popup.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout track;
    /**
     * Next position to hand out; it only grows, so the first row is 0, the second 1, and so on.
     */
    private int itemCount = 0;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(track);
        // Wraps its content, and is focusable so it takes key input such as back while open.
        popupWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.rgb(0x33, 0x33, 0x33)));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void addActionItem(final ActionItem item) {
        final int pos = itemCount++;
        int pad = dp(12);
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.WHITE);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Twice the padding on the right leaves room after the title.
        row.setPadding(pad, pad, pad * 2, pad);
        if (item.getIcon() != null) {
            // Height is fixed at 24 dp and the width follows the icon's ratio: a 96x48 icon at
            // density 2 gets 48 px high and 96 px wide.
            int size = dp(24);
            // An icon keeps its own proportions: a worded one is wider than tall.
            item.getIcon().setBounds(0, 0, size * item.getIcon().getIntrinsicWidth() / item.getIcon().getIntrinsicHeight(), size);
            row.setCompoundDrawables(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(pad);
        }
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                // Closes the popup after every click, whether or not a listener is set.
                dismiss();
            }
        });
        track.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5, which is 23 px,
        // where plain truncation would give 22.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
