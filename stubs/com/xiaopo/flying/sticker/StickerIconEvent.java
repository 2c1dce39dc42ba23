// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): what a handle icon of
// StickerView does with the touch that starts on it.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);
}
