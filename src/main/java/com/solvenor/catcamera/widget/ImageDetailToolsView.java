/*
 * A horizontally scrolling toolbar for working on one photo, with nine items for changing the
 * photo, bringing it to the top, effects, cropping, flipping both ways, zooming in and out, and
 * rotating. The items are bound to fields once at construction, so the owner can show or hide each
 * one through its own visibility setter. Taps go straight to the listener, and no selection state
 * is kept here.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

public class ImageDetailToolsView extends HorizontalScrollView {
    /**
     * Bound by bindViews from the inflated layout; they stay null until inflateLayout has run.
     */
    private ItemToolView changePhotoView;
    private ItemToolView toTopView;
    private ItemToolView effectView;
    private ItemToolView cropView;
    private ItemToolView flipHorView;
    private ItemToolView flipVerView;
    private ItemToolView zoomInView;
    private ItemToolView zoomOutView;
    private ItemToolView rotateView;

    private OnFrameDetailToolsClickListener listener;

    public ImageDetailToolsView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Binding must come before setupClickListeners, which uses every field.
        View view = inflate(context, R.layout.view_frame_detail_tools, this);
        bindViews(view);

        setupClickListeners();
    }

    private void bindViews(View view) {
        changePhotoView = view.findViewById(R.id.itemChangePhoto);
        toTopView = view.findViewById(R.id.itemToTop);
        effectView = view.findViewById(R.id.itemEffect);
        cropView = view.findViewById(R.id.itemCrop);
        flipHorView = view.findViewById(R.id.itemFlipHor);
        flipVerView = view.findViewById(R.id.itemFlipVer);
        zoomInView = view.findViewById(R.id.itemZoomIn);
        zoomOutView = view.findViewById(R.id.itemZoomOut);
        // The rotate field is bound to the itemRotateRight id, so only that layout item triggers
        // onRotate.
        rotateView = view.findViewById(R.id.itemRotateRight);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and applies it to that item only; GONE also
     * frees the item's space in the scrolling row. The other visibility setters below work the
     * same way for their own item.
     */
    public void setChangePhotoVisibility(int visibility) {
        changePhotoView.setVisibility(visibility);
        invalidate();
    }

    public void setCropVisibility(int visibility) {
        cropView.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Holds one listener; a second call replaces the first, and passing null turns every tap into
     * a no-op.
     */
    public void setOnFrameDetailToolsClickListener(OnFrameDetailToolsClickListener listener) {
        this.listener = listener;
    }

    public void setRotateVisibility(int visibility) {
        rotateView.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Each click handler does nothing when no listener is set, so taps before
     * setOnFrameDetailToolsClickListener are dropped, not queued.
     */
    void onChangePhotoClick() {
        if (listener != null) {
            listener.onChangePhoto();
        }
    }

    void onCropClick() {
        if (listener != null) {
            listener.onCrop();
        }
    }

    void onEffectClick() {
        if (listener != null) {
            listener.onEffect();
        }
    }

    void onFlipHorClick() {
        if (listener != null) {
            listener.onFlipHor();
        }
    }

    void onFlipVerClick() {
        if (listener != null) {
            listener.onFlipVer();
        }
    }

    void onRotateClick() {
        if (listener != null) {
            listener.onRotate();
        }
    }

    void onToTopClick() {
        if (listener != null) {
            listener.onToTop();
        }
    }

    void onZoomInClick() {
        if (listener != null) {
            listener.onZoomIn();
        }
    }

    void onZoomOutClick() {
        if (listener != null) {
            listener.onZoomOut();
        }
    }

    /**
     * Every item goes through its own handler method, so tapping crop calls onCropClick and then
     * the listener's onCrop.
     */
    private void setupClickListeners() {
        changePhotoView.setOnClickListener(view -> onChangePhotoClick());
        toTopView.setOnClickListener(view -> onToTopClick());
        effectView.setOnClickListener(view -> onEffectClick());
        cropView.setOnClickListener(view -> onCropClick());
        flipHorView.setOnClickListener(view -> onFlipHorClick());
        flipVerView.setOnClickListener(view -> onFlipVerClick());
        zoomInView.setOnClickListener(view -> onZoomInClick());
        zoomOutView.setOnClickListener(view -> onZoomOutClick());
        rotateView.setOnClickListener(view -> onRotateClick());
    }

    /**
     * One method per item, each called with no arguments when that item is tapped; an
     * implementation must provide all nine.
     */
    public interface OnFrameDetailToolsClickListener {
        void onZoomOut();

        void onEffect();

        void onCrop();

        void onChangePhoto();

        void onFlipHor();

        void onToTop();

        void onZoomIn();

        void onFlipVer();

        void onRotate();
    }
}
