/*
 * Builds a round image button whose background is a darker filled circle while pressed and a
 * lighter one otherwise, with equal padding on every side. The padding is scaled by screen
 * density, and the icon and title setters simply pass through to the image and the content
 * description.
 */
package com.valdedex.masjidku.floatingbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button showing an icon; its title is the button's content description.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes in first because a StateListDrawable uses the first state set
        // that matches. The empty set matches every state, so if it came first the pressed circle
        // would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(Color.rgb(0x00, 0x4D, 0x40)));
        background.addState(new int[]{}, circle(Color.rgb(0x00, 0x96, 0x88)));
        setBackgroundDrawable(background);
        // This is 12 dp in pixels, cut down to an int. For example, density 2.0 gives 24 px and
        // density 1.5 gives 18 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    /**
     * Each call makes a new drawable, so the pressed and normal states never share one.
     */
    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setTitle(String title) {
        setContentDescription(title);
    }
}
