package com.example.samplestickerapp.stickermaker.erase.erase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Makes the checkerboard shown behind a cut-out, so that its transparent parts can be seen.
 */
public class PlaceholderFactory {
    private static final int LIGHT = Color.WHITE;
    private static final int DARK = 0xFFCCCCCC;

    /**
     * A width x height checkerboard of squares cellSize pixels wide.
     */
    public static Bitmap createPlaceholder(int width, int height, int cellSize) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(LIGHT);
        Paint paint = new Paint();
        paint.setColor(DARK);
        for (int y = 0; y < height; y += cellSize) {
            for (int x = (y / cellSize % 2) * cellSize; x < width; x += cellSize * 2) {
                canvas.drawRect(x, y, x + cellSize, y + cellSize, paint);
            }
        }
        return bitmap;
    }
}
