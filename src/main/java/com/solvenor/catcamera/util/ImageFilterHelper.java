/*
 * Both public methods mirror a bitmap by calling flip, which scales one axis by -1 through a
 * Matrix and returns a new bitmap of the same size.
 */
package com.solvenor.catcamera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrored copies of a picture.
 */
public class ImageFilterHelper {
    private ImageFilterHelper() {
    }

    /** Left and right swapped. */
    public static Bitmap flipHorizontal(Bitmap source) {
        return flip(source, -1, 1);
    }

    /** Top and bottom swapped. */
    public static Bitmap flipVertical(Bitmap source) {
        return flip(source, 1, -1);
    }

    private static Bitmap flip(Bitmap source, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // createBitmap maps the whole source through the matrix and shifts the result back to the
        // origin, so the -1 scale mirrors the picture without moving it off the bitmap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
