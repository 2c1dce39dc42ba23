// Stand-in for the collage-views library (com.thuytrinh.android.collageviews, not served): a card
// of a CollageView. It holds one photo and draws it through a matrix (photo pixels to collage
// pixels) that the collage moves, scales and rotates by touch, with an optional border.
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class CardView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth;
    /** Where the photo's centre goes, as fractions of the collage's size, until the collage has one. */
    private float pendingCenterX;
    private float pendingCenterY;
    private boolean pending;

    CardView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /** Swaps the photo, keeping the card's place, scale and angle around the photo's centre. */
    void setBitmap(Bitmap newBitmap) {
        if (bitmap != null) {
            matrix.preTranslate((bitmap.getWidth() - newBitmap.getWidth()) / 2f,
                    (bitmap.getHeight() - newBitmap.getHeight()) / 2f);
        }
        bitmap = newBitmap;
        invalidate();
    }

    /**
     * Puts the photo, whole and upright, as large as fits in width x height, its centre at
     * (centerX, centerY) given as fractions of that size. Before the collage has a size the
     * placing waits for place(width, height).
     */
    void placeAt(float centerX, float centerY, int width, int height) {
        pendingCenterX = centerX;
        pendingCenterY = centerY;
        pending = true;
        place(width, height);
    }

    /** Does a placing that waited for the collage's size; false if there is none. */
    boolean place(int width, int height) {
        if (!pending || bitmap == null || width <= 0 || height <= 0) {
            return false;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pendingCenterX * width, pendingCenterY * height);
        pending = false;
        invalidate();
        return true;
    }

    void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    void scaleBy(float factor, float pivotX, float pivotY) {
        matrix.postScale(factor, factor, pivotX, pivotY);
        invalidate();
    }

    void rotateBy(float degrees, float pivotX, float pivotY) {
        matrix.postRotate(degrees, pivotX, pivotY);
        invalidate();
    }

    /** Whether the collage point (x, y) lies on the photo as it is drawn now. */
    boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        if (bitmap == null || pending || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    void setBorder(int color, float width) {
        borderPaint.setColor(color);
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || pending) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        if (borderWidth > 0) {
            // The border is drawn along the photo's edge in collage pixels, so it keeps its width
            // however far the card is scaled.
            float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(corners);
            borderPaint.setStrokeWidth(borderWidth);
            Path path = new Path();
            path.moveTo(corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                path.lineTo(corners[i], corners[i + 1]);
            }
            path.close();
            canvas.drawPath(path, borderPaint);
        }
    }
}
