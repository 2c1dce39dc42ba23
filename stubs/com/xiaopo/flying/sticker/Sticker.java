// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): the base of the
// stickers that StickerView draws. A sticker is a w x h picture placed on the view by its matrix
// (move, scale, rotate) and mirrored in drawing when flipped.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    /** False until the view has centred and sized the sticker. */
    boolean placed;

    /** What the sticker draws: its picture, or for text the background behind it. */
    public abstract Drawable getDrawable();

    abstract int getWidth();

    abstract int getHeight();

    /** Draws the sticker in its own coordinates, (0, 0) to (getWidth(), getHeight()). */
    abstract void drawContent(Canvas canvas);

    Matrix getMatrix() {
        return matrix;
    }

    boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** Corners on the view, in the order left-top, right-top, left-bottom, right-bottom. */
    void getMappedCorners(float[] dst) {
        float w = getWidth();
        float h = getHeight();
        float[] src = {0f, 0f, w, 0f, 0f, h, w, h};
        matrix.mapPoints(dst, src);
    }

    /** Centre on the view when the sticker has the given matrix. */
    void getMappedCenter(Matrix m, float[] dst) {
        dst[0] = getWidth() / 2f;
        dst[1] = getHeight() / 2f;
        m.mapPoints(dst);
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0f && p[0] <= getWidth() && p[1] >= 0f && p[1] <= getHeight();
    }
}
