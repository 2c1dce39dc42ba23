// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a handle drawn at one
// corner of the selected sticker; a touch on it goes to its StickerIconEvent.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;
    float x;
    float y;

    /** @param position left top 0, right top 1, left bottom 2 or right bottom 3 (as Sticker.getMappedCorners) */
    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    int getPosition() {
        return position;
    }

    void draw(Canvas canvas, float radius, Paint backgroundPaint) {
        canvas.drawCircle(x, y, radius, backgroundPaint);
        if (drawable != null) {
            float inner = radius * 0.7f;
            drawable.setBounds(Math.round(x - inner), Math.round(y - inner),
                    Math.round(x + inner), Math.round(y + inner));
            drawable.draw(canvas);
        }
    }
}
