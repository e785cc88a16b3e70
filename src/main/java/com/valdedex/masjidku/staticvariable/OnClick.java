/*
 * Static UI helpers: one starts an activity with id, nama and alamat extras, and the other fades a
 * layout's background in as a scroll view moves.
 */
package com.valdedex.masjidku.staticvariable;

import android.content.Context;
import android.content.Intent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valdedex.masjidku.R;

public class OnClick {
    public static <T> void intentClass(Context context, String get_id, String get_nama, String get_alamat, Class<T> classT) {
        Intent i = new Intent(context, classT);
        i.putExtra("id", get_id);
        i.putExtra("nama", get_nama);
        i.putExtra("alamat", get_alamat);
        context.startActivity(i);
    }

    public static void getScroll(final Context context, RelativeLayout relativeLayout, final ScrollView scrollView) {
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.side_menu));
        // Starts fully transparent, so the layout shows no background until the view scrolls.
        relativeLayout.getBackground().setAlpha(0);

        final RelativeLayout finalRelativeLayout = relativeLayout;
        // Each call adds another listener to the observer, and none is removed here.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Scroll offset maps straight to alpha: from -50 up to 254, negative overscroll
                // clamps to 0, so scrollY 120 gives alpha 120 of 255. Any other value sets the
                // color again, which brings it back to full opacity.
                int x = scrollView.getScrollY();
                if (x >= -50 && x < 255) {
                    if (x < 0)
                        x = 0;
                    finalRelativeLayout.getBackground().setAlpha(x);
                } else {
                    finalRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.side_menu));
                }
            }
        });
    }
}
