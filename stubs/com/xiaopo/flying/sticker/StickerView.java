// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a view that draws
// picture and text stickers over its children. A touch selects the sticker under it and drags it,
// two fingers scale and rotate it, and the handle icons set by setIcons act on the selected one
// (delete, zoom, flip, or the app's own). deselect() hides the border and handles, e.g. for saving.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        /** A touch went down on no sticker and no handle; the selection was cleared. */
        void onStickerTouchedOutside();

        void onStickerAdded(@NonNull Sticker sticker);

        /** A touch went down and up on the sticker without dragging it. */
        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        /** A second click on the same sticker within the double-tap time. */
        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;
    private static final int MODE_PINCH = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private final Matrix downMatrix = new Matrix();
    private final float[] corners = new float[8];
    private final float[] center = new float[2];

    private OnStickerOperationListener listener;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private boolean dispatchToChild;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private boolean moved;
    private float pinchDistance;
    private float pinchAngle;
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 14f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.argb(200, 128, 128, 128));
        borderPaint.setStrokeWidth(2f * density);
        iconPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view neither selects nor moves stickers and draws no handles. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** While true, touches go to the child views and the stickers ignore them. */
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild = dispatchToChild;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker on top, centred and sized to half the view, and selects it. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        }
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Clears the selection, so that no border or handle is drawn. */
    public void deselect() {
        currentSticker = null;
        currentIcon = null;
        mode = MODE_NONE;
        invalidate();
    }

    private void place(Sticker sticker) {
        float scale = Math.min(getWidth() / (float) sticker.getWidth(),
                getHeight() / (float) sticker.getHeight()) / 2f;
        Matrix m = sticker.getMatrix();
        m.setScale(scale, scale);
        m.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only stickers not yet placed are centred and sized here, and placed ones keep their
        // matrix through a size change; the sticker library instead resets and refits every
        // sticker to the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : stickers) {
                if (!sticker.placed) {
                    place(sticker);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            currentSticker.getMappedCorners(corners);
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], borderPaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], borderPaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], borderPaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], borderPaint);
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, iconRadius, iconPaint);
            }
        }
    }

    private void placeIcons() {
        currentSticker.getMappedCorners(corners);
        for (BitmapStickerIcon icon : icons) {
            icon.x = corners[2 * icon.getPosition()];
            icon.y = corners[2 * icon.getPosition() + 1];
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        placeIcons();
        for (int i = icons.size() - 1; i >= 0; i--) {
            BitmapStickerIcon icon = icons.get(i);
            if (Math.hypot(x - icon.x, y - icon.y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dispatchToChild || locked || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dispatchToChild || locked) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && mode == MODE_DRAG) {
                    mode = MODE_PINCH;
                    pinchDistance = fingerDistance(ev);
                    pinchAngle = fingerAngle(ev);
                    downMatrix.set(currentSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    zoomFinished();
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp(ev);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        moved = false;
        BitmapStickerIcon icon = findIcon(downX, downY);
        if (icon != null) {
            mode = MODE_ICON;
            currentIcon = icon;
            downMatrix.set(currentSticker.getMatrix());
            if (icon.getIconEvent() != null) {
                icon.getIconEvent().onActionDown(this, ev);
            }
            return true;
        }
        Sticker touched = findSticker(downX, downY);
        if (touched == null) {
            mode = MODE_NONE;
            currentSticker = null;
            invalidate();
            if (listener != null) {
                listener.onStickerTouchedOutside();
            }
            return false;
        }
        mode = MODE_DRAG;
        currentSticker = touched;
        downMatrix.set(touched.getMatrix());
        invalidate();
        if (listener != null) {
            listener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onMove(MotionEvent ev) {
        if (mode == MODE_ICON) {
            if (currentIcon.getIconEvent() != null) {
                currentIcon.getIconEvent().onActionMove(this, ev);
            }
        } else if (mode == MODE_DRAG && currentSticker != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            moved = true;
            Matrix m = currentSticker.getMatrix();
            m.set(downMatrix);
            m.postTranslate(dx, dy);
            if (constrained) {
                currentSticker.getMappedCenter(m, center);
                float cx = Math.max(0f, Math.min(getWidth(), center[0]));
                float cy = Math.max(0f, Math.min(getHeight(), center[1]));
                m.postTranslate(cx - center[0], cy - center[1]);
            }
            invalidate();
        } else if (mode == MODE_PINCH && currentSticker != null && ev.getPointerCount() >= 2
                && pinchDistance > 0f) {
            scaleAndRotate(fingerDistance(ev) / pinchDistance, fingerAngle(ev) - pinchAngle);
        }
    }

    private void onUp(MotionEvent ev) {
        if (mode == MODE_ICON && currentIcon != null) {
            if (currentIcon.getIconEvent() != null) {
                currentIcon.getIconEvent().onActionUp(this, ev);
            }
        } else if (mode == MODE_DRAG && currentSticker != null) {
            Sticker sticker = currentSticker;
            if (moved) {
                if (listener != null) {
                    listener.onStickerDragFinished(sticker);
                }
            } else {
                boolean doubleTap = sticker == lastClicked
                        && ev.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                lastClicked = doubleTap ? null : sticker;
                lastClickTime = ev.getEventTime();
                if (listener != null) {
                    listener.onStickerClicked(sticker);
                    if (doubleTap) {
                        listener.onStickerDoubleTapped(sticker);
                    }
                }
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
    }

    /** Scales and turns the selected sticker about its centre as it was when the touch went down. */
    private void scaleAndRotate(float scale, float degrees) {
        currentSticker.getMappedCenter(downMatrix, center);
        Matrix m = currentSticker.getMatrix();
        m.set(downMatrix);
        m.postScale(scale, scale, center[0], center[1]);
        m.postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    private static float fingerDistance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float fingerAngle(MotionEvent ev) {
        return (float) Math.toDegrees(Math.atan2(ev.getY(0) - ev.getY(1), ev.getX(0) - ev.getX(1)));
    }

    /** Zoom handle: the distance and angle from the sticker's centre to the finger set its size and turn. */
    void zoomCurrentSticker(MotionEvent ev) {
        if (currentSticker == null) {
            return;
        }
        currentSticker.getMappedCenter(downMatrix, center);
        float startDistance = (float) Math.hypot(downX - center[0], downY - center[1]);
        if (startDistance == 0f) {
            return;
        }
        float scale = (float) Math.hypot(ev.getX() - center[0], ev.getY() - center[1]) / startDistance;
        float degrees = (float) Math.toDegrees(Math.atan2(ev.getY() - center[1], ev.getX() - center[0])
                - Math.atan2(downY - center[1], downX - center[0]));
        scaleAndRotate(scale, degrees);
    }

    void zoomFinished() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    void flipCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        sticker.setFlippedHorizontally(!sticker.isFlippedHorizontally());
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(sticker);
        }
    }
}
