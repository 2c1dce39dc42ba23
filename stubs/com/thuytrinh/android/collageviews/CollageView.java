// Stand-in for the collage-views library (com.thuytrinh.android.collageviews, not served): a
// layout of cards, each holding a photo. One finger drags the card under it, two fingers scale
// and rotate it; a tap on a card or on the empty layout is told to the CollageCallback. Cards are
// numbered in the order they were added; their stacking changes only by View.bringToFront().
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CollageView extends FrameLayout {
    private final List<CardView> cards = new ArrayList<>();
    private CollageCallback callback;
    private int borderColor = Color.WHITE;
    private float borderWidth;

    private CardView touchedCard;
    private boolean gesture;
    private float downX;
    private float downY;
    private int pointers;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(CollageCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds a card on top holding the photo, whole and as large as fits, its centre at
     * (centerX, centerY) as fractions of the collage's width and height (0.5, 0.5 is the middle).
     */
    public void addCard(Bitmap bitmap, float centerX, float centerY) {
        CardView card = new CardView(getContext());
        card.setBorder(borderColor, borderWidth);
        card.setBitmap(bitmap);
        card.placeAt(centerX, centerY, getWidth(), getHeight());
        cards.add(card);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts a new photo on card number index and places it afresh, as addCard does. */
    public void replaceCard(int index, Bitmap bitmap, float centerX, float centerY) {
        CardView card = cards.get(index);
        card.setBitmap(bitmap);
        card.placeAt(centerX, centerY, getWidth(), getHeight());
    }

    /** Puts a new photo on card number index where the old one was (same centre, scale and angle). */
    public void setCardBitmap(int index, Bitmap bitmap) {
        cards.get(index).setBitmap(bitmap);
    }

    /** The number of the card (order of adding), or -1 if it is not on this collage. */
    public int indexOfCard(CardView card) {
        return cards.indexOf(card);
    }

    /** Border colour of every card, now and added later. */
    public void setCardBorderColor(int color) {
        borderColor = color;
        for (CardView card : cards) {
            card.setBorder(borderColor, borderWidth);
        }
    }

    /** Border width in pixels of every card, now and added later; 0 draws none. */
    public void setCardBorderWidth(float width) {
        borderWidth = width;
        for (CardView card : cards) {
            card.setBorder(borderColor, borderWidth);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (CardView card : cards) {
            // A card added before the collage had a size is placed now; a placed card keeps its
            // place relative to the collage, scaled with it.
            if (!card.place(w, h) && oldw > 0 && oldh > 0 && w > 0 && h > 0) {
                float scale = Math.min(w / (float) oldw, h / (float) oldh);
                card.scaleBy(scale, 0, 0);
                card.moveBy(0.5f * (w - oldw * scale), 0.5f * (h - oldh * scale));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The cards do not take touches themselves: the collage finds the card under the finger.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedCard = findCardAt(event.getX(), event.getY());
                gesture = false;
                downX = event.getX();
                downY = event.getY();
                startGesture(event, -1);
                if (touchedCard != null && callback != null) {
                    callback.onCardTouched(touchedCard);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                gesture = true;
                startGesture(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startGesture(event, event.getActionIndex());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCard(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (!gesture && callback != null) {
                    if (touchedCard != null) {
                        callback.onCardClicked(touchedCard);
                    } else {
                        callback.onEmptyClicked();
                    }
                }
                touchedCard = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedCard = null;
                return true;
            default:
                return true;
        }
    }

    /** The top card whose photo lies under (x, y), or null. */
    private CardView findCardAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof CardView && child.getVisibility() == VISIBLE
                    && ((CardView) child).containsPoint(x, y)) {
                return (CardView) child;
            }
        }
        return null;
    }

    /** Takes the fingers still down (all but skipIndex) as the start of the next move. */
    private void startGesture(MotionEvent event, int skipIndex) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
            }
        }
        pointers = second < 0 ? 1 : 2;
        if (pointers == 1) {
            lastX = event.getX(first);
            lastY = event.getY(first);
        } else {
            lastX = (event.getX(first) + event.getX(second)) / 2f;
            lastY = (event.getY(first) + event.getY(second)) / 2f;
            lastSpan = span(event, first, second);
            lastAngle = angle(event, first, second);
        }
    }

    private void moveCard(MotionEvent event) {
        if (pointers == 2 && event.getPointerCount() >= 2) {
            float x = (event.getX(0) + event.getX(1)) / 2f;
            float y = (event.getY(0) + event.getY(1)) / 2f;
            float span = span(event, 0, 1);
            float angle = angle(event, 0, 1);
            if (touchedCard != null) {
                touchedCard.moveBy(x - lastX, y - lastY);
                if (lastSpan > 0 && span > 0) {
                    touchedCard.scaleBy(span / lastSpan, x, y);
                }
                // The turn is taken the short way round, so crossing from 180 to -180 degrees is a
                // small step and not a full turn.
                float turn = ((angle - lastAngle) % 360f + 540f) % 360f - 180f;
                touchedCard.rotateBy(turn, x, y);
            }
            lastX = x;
            lastY = y;
            lastSpan = span;
            lastAngle = angle;
            return;
        }
        float x = event.getX(0);
        float y = event.getY(0);
        if (!gesture) {
            // Until the finger has gone further than a touch slop this may still be a tap.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(x - downX, y - downY) <= slop) {
                return;
            }
            gesture = true;
        }
        if (touchedCard != null) {
            touchedCard.moveBy(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
    }

    private static float span(MotionEvent event, int first, int second) {
        return (float) Math.hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first));
    }

    private static float angle(MotionEvent event, int first, int second) {
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
