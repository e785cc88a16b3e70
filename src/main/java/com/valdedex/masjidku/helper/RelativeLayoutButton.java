/*
 * Wraps the children of an existing RelativeLayout in a clickable RelativeLayout subclass that
 * takes the layout's place, id and layout parameters. It also offers setters for the text and
 * images of views inside it, looked up by id. Only the Activity-and-id constructor performs the
 * swap; the other three just pass through to the RelativeLayout constructors used for inflation
 * and code.
 */
package com.valdedex.masjidku.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdedex.masjidku.R;

public class RelativeLayoutButton extends RelativeLayout {

    public RelativeLayoutButton(Context context) {
        super(context);
    }

    public RelativeLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param id R.id.xyz mengidentifikasi sebuah RelativeLayout yang akan dikonversi menjadi tombol yang dapat di klik
     */
    public RelativeLayoutButton(Context context, int id) {
        super(context);
        // Nothing is swapped unless the context is an Activity and the id names a RelativeLayout
        // in its current view tree.
        if (context instanceof Activity) {
            View v = ((Activity) context).findViewById(id);
            if (v instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) v;
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                setLayoutParams(params);
                // The Button is created only to reach Resources for the colour lookups.
                Button bt = new Button(context);
                setBackgroundColor(bt.getResources().getColor(R.color.side_menu_section));
                while (layout.getChildCount() > 0) {
                    View vchild = layout.getChildAt(0);
                    // Each child is detached before being added here, since a view can have only
                    // one parent; children then lose clickability and focus so that touches reach
                    // this wrapper.
                    layout.removeViewAt(0);
                    addView(vchild);
                    if (vchild instanceof TextView) {
                        ((TextView) vchild).setTextColor(bt.getResources().getColor(R.color.white));
                    }
                    vchild.setClickable(false);
                    vchild.setFocusable(false);
                    vchild.setFocusableInTouchMode(false);
                }
                layout.removeAllViews();
                this.setClickable(true);
                this.setFocusable(true);
                this.setFocusableInTouchMode(false);
                // Puts the wrapper at the old layout's index in the same parent and gives it the
                // same id, so later findViewById calls return the wrapper.
                ViewGroup vp = (ViewGroup) layout.getParent();
                int index = vp.indexOfChild(layout);
                vp.removeView(layout);
                vp.addView(this, index);
                this.setId(id);
            }
        }
    }

    /**
     * Does nothing when the id is not found or the view is not a TextView; the image setters below
     * follow the same rule for ImageView.
     */
    public void setText(int id, CharSequence text) {
        View v = findViewById(id);
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    public void setImageDrawable(int id, Drawable drawable) {
        View v = findViewById(id);
        if (v != null && v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(drawable);
        }
    }

    public void setImageResource(int id, int image_resource_id) {
        View v = findViewById(id);
        if (v != null && v instanceof ImageView) {
            ((ImageView) v).setImageResource(image_resource_id);
        }
    }
}
