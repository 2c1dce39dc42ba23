package com.example.samplestickerapp.stickermaker.erase.erase.holder;

import android.graphics.Bitmap;

/**
 * Hands a bitmap from one screen to the next, since a cut-out is too large for an Intent extra.
 */
public class BitmapHolder {
    private static final BitmapHolder instance = new BitmapHolder();
    private Bitmap bitmap;

    public static BitmapHolder getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
