// Stand-in for the DrawingView library (com.raed.drawingview, not served): paints one stroke
// segment with the brush, size and colour of a BrushSettings; shared by DrawingView and BrushView.
package com.raed.drawingview;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.raed.drawingview.brushes.BrushSettings;
import com.raed.drawingview.brushes.Brushes;

/**
 * Paints one segment per call with a Paint and a Path that are reused between calls, so one
 * painter serves one drawing thread. The width is the brush size times 12 dp in pixels, never
 * under 1 px: size 0.5 at density 2 gives 12 px, and the pencil cuts that to 4.8 px.
 */
final class BrushPainter {
    private static final float BASE_WIDTH_DP = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path nib = new Path();
    private final float density;

    BrushPainter(float density) {
        this.density = density;
    }

    /** Draws the segment (x0,y0)-(x1,y1); a zero-length segment leaves a dot. */
    void drawSegment(Canvas canvas, BrushSettings settings, float x0, float y0, float x1, float y1) {
        int brush = settings.getSelectedBrush();
        float width = Math.max(1f, settings.getSelectedBrushSize() * BASE_WIDTH_DP * density);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(settings.getColor());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        switch (brush) {
            case Brushes.PENCIL:
                width = Math.max(1f, width * 0.4f);
                paint.setAlpha(paint.getAlpha() * 200 / 255);
                break;
            case Brushes.AIR_BRUSH:
                width *= 1.5f;
                paint.setAlpha(paint.getAlpha() * 60 / 255);
                paint.setMaskFilter(new BlurMaskFilter(width / 2f, BlurMaskFilter.Blur.NORMAL));
                break;
            case Brushes.ERASER:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case Brushes.CALLIGRAPHY:
                // A flat nib held at 45 degrees: the segment sweeps a parallelogram.
                float nx = width / 2f * 0.7071f;
                float ny = -width / 2f * 0.7071f;
                nib.reset();
                nib.moveTo(x0 + nx, y0 + ny);
                nib.lineTo(x1 + nx, y1 + ny);
                nib.lineTo(x1 - nx, y1 - ny);
                nib.lineTo(x0 - nx, y0 - ny);
                nib.close();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1f);
                canvas.drawPath(nib, paint);
                return;
        }
        paint.setStrokeWidth(width);
        if (x0 == x1 && y0 == y1) {
            canvas.drawPoint(x0, y0, paint);
        } else {
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
    }
}
