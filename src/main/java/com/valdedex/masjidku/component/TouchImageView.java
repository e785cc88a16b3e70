/*
 * Keeps one Matrix as the image transform. fitImage resets it to a centred fit at zoom 1 whenever
 * the drawable or the view size changes, pinches scale it about the fingers' focus, and one-finger
 * drags translate it. After each scale or drag, fixTranslation maps the image bounds through the
 * matrix and shifts them. The image ends up centred on any axis it does not fill and shows no gap
 * on any axis it overflows. The zoom field tracks the scale relative to that fit.
 */
package com.valdedex.masjidku.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (up to four times) and drags
 * it while zoomed. The image never leaves a gap at an edge it could cover. A tap without drag or
 * pinch is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Finger travel in pixels below which a touch is not yet a drag, so a shaky tap still counts
     * as a click.
     */
    private final int touchSlop;
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean moved;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is what lets setImageMatrix control the drawing.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at zoom 3.5 a factor of 1.5 would give 5.25, which is clamped to 4, so
                // the factor actually applied becomes 4 / 3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                // A pinch marks the gesture as moved, so lifting the fingers afterwards does not
                // trigger a click.
                moved = true;
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the whole image in the view at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is zero, so this returns without touching imageMatrix;
        // onSizeChanged calls it again once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // Example: a 2000×1000 image in a 1000×1000 view is scaled by 0.5 to 1000×500 and moved
        // down 250 to centre it.
        imageMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /** Centres the image on an axis where it is smaller than the view, else closes edge gaps. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        // Examples with viewSize 1000: an image spanning 100 to 700 is shifted by 100 to sit at
        // 200 to 800; one spanning 30 to 1530 is shifted by -30; one spanning -50 to 1450 stays
        // where it is.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first so it can follow pinches across all
        // pointers.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger takes over the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // Once the slop has been passed, later moves translate with no threshold, so a
                    // drag does not stall on small steps.
                    if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        moved = true;
                        imageMatrix.postTranslate(dx, dy);
                        fixTranslation();
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // While zoomed, a pager holding this view must not take the drag.
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
