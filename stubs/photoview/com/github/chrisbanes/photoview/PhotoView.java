// Stand-in for PhotoView: an ImageView that pinch-zooms (up to the maximum scale), pans when zoomed and reports
// taps on the image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maximumScale = 3f;
    private float scale = 1f;
    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1f, Math.min(maximumScale, scale * d.getScaleFactor()));
                float f = next / scale;
                scale = next;
                user.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        // Only drag, single tap and long press are handled here, so a double tap does not zoom in
        // this stub, unlike PhotoView, where a double tap steps the zoom to the medium scale, then
        // the maximum, then back to the minimum.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = displayRect();
                if (photoTapListener != null && r != null && r.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - r.left) / r.width(),
                            (e.getY() - r.top) / r.height());
                    return true;
                }
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    /**
     * This stub takes any value without a check, unlike PhotoView, which throws
     * IllegalArgumentException when the new maximum is not above the medium scale (1.75 by
     * default).
     */
    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale > 1f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    private void reset() {
        Drawable d = getDrawable();
        user.reset();
        scale = 1f;
        base.reset();
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(user);
        setImageMatrix(m);
    }

    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        return r;
    }
}
