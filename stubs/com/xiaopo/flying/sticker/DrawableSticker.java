// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a sticker that draws a
// Drawable (a picture sticker) at its intrinsic size, with a settable alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    /** Side used for a drawable that has no intrinsic size (e.g. a plain colour). */
    private static final int DEFAULT_SIZE = 256;

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    int getWidth() {
        int w = drawable.getIntrinsicWidth();
        return w > 0 ? w : DEFAULT_SIZE;
    }

    @Override
    int getHeight() {
        int h = drawable.getIntrinsicHeight();
        return h > 0 ? h : DEFAULT_SIZE;
    }

    @Override
    void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
