// Stand-in for the DrawingView library (com.raed.drawingview, not served): a preview of a
// DrawingView's current brush, size and colour as a wave across the view (the eraser is shown
// erasing a band of the colour).
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;
import com.raed.drawingview.brushes.Brushes;

/**
 * Redraws a wave of 40 segments into an offscreen bitmap, which is recreated only when the view's
 * size changes, then copies it to the screen. It follows BrushSettings changes only while attached
 * to a window, and setDrawingView moves that listener from the old DrawingView to the new one.
 */
public class BrushView extends View {
    private final BrushPainter painter;
    private final Runnable onSettingsChanged = this::invalidate;
    private DrawingView drawingView;
    private Bitmap preview;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter = new BrushPainter(getResources().getDisplayMetrics().density);
    }

    /** Null shows no preview. */
    public void setDrawingView(DrawingView drawingView) {
        if (this.drawingView != null) {
            this.drawingView.getBrushSettings().removeChangeListener(onSettingsChanged);
        }
        this.drawingView = drawingView;
        if (drawingView != null && isAttachedToWindow()) {
            drawingView.getBrushSettings().addChangeListener(onSettingsChanged);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawingView != null) {
            drawingView.getBrushSettings().addChangeListener(onSettingsChanged);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (drawingView != null) {
            drawingView.getBrushSettings().removeChangeListener(onSettingsChanged);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (drawingView == null || w <= 0 || h <= 0) return;
        if (preview == null || preview.getWidth() != w || preview.getHeight() != h) {
            preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        BrushSettings settings = drawingView.getBrushSettings();
        boolean eraser = settings.getSelectedBrush() == Brushes.ERASER;
        preview.eraseColor(eraser ? settings.getColor() : 0);
        Canvas previewCanvas = new Canvas(preview);
        float lastX = w * 0.1f;
        float lastY = h / 2f;
        for (int i = 1; i <= 40; i++) {
            float x = w * (0.1f + 0.8f * i / 40f);
            float y = h / 2f - (float) Math.sin(i / 40f * 2 * Math.PI) * h / 4f;
            painter.drawSegment(previewCanvas, settings, lastX, lastY, x, y);
            lastX = x;
            lastY = y;
        }
        canvas.drawBitmap(preview, 0, 0, null);
    }
}
