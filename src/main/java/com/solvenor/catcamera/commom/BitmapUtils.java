package com.solvenor.catcamera.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size, thumbnails and the editor's flip and rotate. Flip and rotate add their step to the
 * Matrix passed in and return the source transformed by the whole matrix, so a caller that starts
 * from identity can tell a change by comparing the matrix with identity.
 */
public class BitmapUtils {
    private static final int THUMBNAIL_SIZE = 150;
    private static BitmapUtils instance;
    private final Context context;

    private BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BitmapUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapUtils(context);
        }
        return instance;
    }

    public Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A copy whose longer side is THUMBNAIL_SIZE, keeping the aspect.
     */
    public Bitmap createThumbnail(Bitmap source) {
        float scale = THUMBNAIL_SIZE / (float) Math.max(source.getWidth(), source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Adds a quarter turn clockwise to matrix.
     */
    public Bitmap rotateBitmap(Bitmap source, Matrix matrix) {
        matrix.postRotate(90);
        return transform(source, matrix);
    }

    /**
     * Adds a mirror to matrix: top to bottom when vertical, else left to right.
     */
    public Bitmap flipBitmap(Bitmap source, boolean vertical, Matrix matrix) {
        if (vertical) {
            matrix.postScale(1, -1);
        } else {
            matrix.postScale(-1, 1);
        }
        return transform(source, matrix);
    }

    private Bitmap transform(Bitmap source, Matrix matrix) {
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
