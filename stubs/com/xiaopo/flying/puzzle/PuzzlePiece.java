// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): the photo in one area of
// a PuzzleView. The photo is fitted to fill its area; the user's moves, zooms, turns and flips are
// kept apart, about the area's centre, so they survive a change of the area's size.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class PuzzlePiece {
    private Bitmap bitmap;
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /** Shift still to run off after a swap, drawn on top of the user's transform. */
    private float offsetX;
    private float offsetY;

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Matrix getUserMatrix() {
        return userMatrix;
    }

    void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Bitmap to screen: scaled to cover bounds and centred in it, then the user's transform about
     * the centre of bounds.
     */
    Matrix getDrawMatrix(RectF bounds) {
        drawMatrix.reset();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return drawMatrix;
        }
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        drawMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postConcat(userMatrix);
        drawMatrix.postTranslate(bounds.centerX() + offsetX, bounds.centerY() + offsetY);
        return drawMatrix;
    }
}
