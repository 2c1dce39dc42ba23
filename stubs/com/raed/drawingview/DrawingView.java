// Stand-in for the DrawingView library (com.raed.drawingview, not served): finger drawing on a
// transparent bitmap the size of the view, with the brush, size and colour of its BrushSettings.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

/**
 * Keeps the picture in a bitmap made in onSizeChanged; until the view has a size, nothing is drawn
 * and touches are refused. Each touch paints into that bitmap through a BrushPainter: a dot on
 * down, segments from the last point through each batched historical point on move, and a last
 * segment on up, after which the OnDrawListener is called. lastX and lastY carry the stroke from
 * one event to the next.
 */
public class DrawingView extends View {

    public interface OnDrawListener {
        /** Called when a stroke is finished. */
        void onDraw();
    }

    private final BrushSettings brushSettings = new BrushSettings();
    private final BrushPainter painter;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private OnDrawListener onDrawListener;
    private boolean dispatch = true;
    private boolean drawingEnabled = true;
    private float lastX;
    private float lastY;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter = new BrushPainter(getResources().getDisplayMetrics().density);
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    /** False lets touches pass through this view to the views beneath it. */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    /** False stops touches from drawing. */
    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    /** Erases everything drawn. */
    public void clear() {
        if (drawing != null) {
            drawing.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resized);
        // The drawing is stretched with the view, so strokes stay on the same part of the picture.
        if (drawing != null) {
            canvas.drawBitmap(drawing, null, new Rect(0, 0, w, h), bitmapPaint);
            drawing.recycle();
        }
        drawing = resized;
        drawingCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatch && super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled || drawingCanvas == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                painter.drawSegment(drawingCanvas, brushSettings, x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(i);
                    float hy = event.getHistoricalY(i);
                    painter.drawSegment(drawingCanvas, brushSettings, lastX, lastY, hx, hy);
                    lastX = hx;
                    lastY = hy;
                }
                painter.drawSegment(drawingCanvas, brushSettings, lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
                painter.drawSegment(drawingCanvas, brushSettings, lastX, lastY, x, y);
                if (onDrawListener != null) {
                    onDrawListener.onDraw();
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
