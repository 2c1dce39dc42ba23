// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): an ImageView that shows
// its picture fitted and centred, zoomed by pinch between the minimum and maximum scale, panned by
// drag, and stepped to the medium scale (and back) by a double tap.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public interface OnScaleChangedListener {
        /** scaleFactor is the zoom after the change, 1 being the fitted picture. */
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnScaleChangedListener onScaleChangeListener;
    private float minimumScale = 1f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;
    private boolean dispatch = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
                return true;
            }
        });
        // There is no fling handling, so a pan stops when the finger lifts. The library keeps the
        // picture moving after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                updateImageMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between the medium scale and 1 here. The library's default
                // double tap steps from the minimum to the medium scale, then to the maximum, then
                // back to the minimum.
                float target = getScale() < mediumScale - 0.01f ? mediumScale : 1f;
                zoomTo(target, e.getX(), e.getY(), true);
                return true;
            }
        });
        updateBaseMatrix();
    }

    /**
     * None of the three scale setters checks the order of the zoom levels. The library throws
     * IllegalArgumentException unless minimum < medium < maximum.
     */
    public void setMinimumScale(float scale) {
        minimumScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maximumScale = scale;
        if (getScale() > scale) setScale(scale);
    }

    /** Zooms about the view's centre, kept between the minimum and maximum scale. */
    public void setScale(float scale) {
        // The requested scale is clamped here. The library's setScale throws
        // IllegalArgumentException for a scale outside the minimum to maximum range.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, false);
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        onScaleChangeListener = listener;
    }

    /** False leaves touches alone: no zoom or pan, and they go on to the views beneath. */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY, boolean byUser) {
        float target = Math.max(minimumScale, Math.min(maximumScale, scale));
        float factor = target / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        updateImageMatrix();
        if (byUser && onScaleChangeListener != null) {
            // This passes the resulting scale. The library passes the gesture's step factor for
            // this change instead.
            onScaleChangeListener.onScaleChange(target, focusX, focusY);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets the drawable before this class has its matrices.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) updateBaseMatrix();
        return changed;
    }

    /** Fits the drawable inside the padded view, centred. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewW > 0 && viewH > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewW, getPaddingTop() + viewH),
                    Matrix.ScaleToFit.CENTER);
        }
        updateImageMatrix();
    }

    /** Keeps a picture larger than the view covering it, and a smaller one centred. */
    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = fitShift(rect.left, rect.right, getWidth());
            float dy = fitShift(rect.top, rect.bottom, getHeight());
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float fitShift(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dispatch) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
