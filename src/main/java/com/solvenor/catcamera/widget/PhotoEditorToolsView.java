/*
 * A horizontally scrolling toolbar of seven photo-editor tools. Six of them act as a selector: a
 * tap records the tool as a ToolType, which getType reads back, and calls the matching listener
 * method. The fit item is a two-state toggle between fit and original instead. Each tap changes
 * its title and icon and passes the new state to onFitChanged, and it never changes currentType.
 * Public setters let the owner show or hide items.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.ToolType;

public class PhotoEditorToolsView extends HorizontalScrollView {
    private ItemToolView fitView;
    private ItemToolView brushView;
    private ItemToolView textView;
    private ItemToolView overlayView;
    private ItemToolView filterView;
    private ItemToolView transformView;
    private ItemToolView stickerView;

    private OnPhotoEditorToolsClickListener listener;

    /**
     * Stays UNKNOWN until a tool other than fit is tapped.
     */
    private ToolType currentType = ToolType.UNKNOWN;
    /**
     * Field initializers run after super() and before the constructor body, so fitMode is already
     * true when inflateLayout reads it, and the item always starts as fit.
     */
    private boolean fitMode = true;


    public PhotoEditorToolsView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        View view = inflate(context, R.layout.view_photo_editor_tools, this);
        bindViews(view);

        // Gives the fit item its starting title and icon; onFitClick makes the same choice after
        // each toggle.
        if (fitMode) {
            fitView.setTitle(getContext().getResources().getString(R.string.fit));
            fitView.setSrc(R.drawable.ic_fit);
        } else {
            fitView.setTitle(getContext().getResources().getString(R.string.original));
            fitView.setSrc(R.drawable.ic_original);
        }
        setupClickListeners();
    }

    private void bindViews(View view) {
        fitView = view.findViewById(R.id.itemFit);
        brushView = view.findViewById(R.id.itemBrush);
        textView = view.findViewById(R.id.itemText);
        overlayView = view.findViewById(R.id.itemOverlay);
        filterView = view.findViewById(R.id.itemFilter);
        transformView = view.findViewById(R.id.itemTransform);
        stickerView = view.findViewById(R.id.itemSticker);
    }

    private void setFilterVisibility(int visibility) {
        filterView.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayView.setVisibility(visibility);
        invalidate();
    }

    public ToolType getType() {
        return currentType;
    }

    public void setBrushVisibility(int visibility) {
        brushView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Like the other public visibility setters, this takes View.VISIBLE, View.INVISIBLE or
     * View.GONE for that one item.
     */
    public void setFitVisibility(int visibility) {
        fitView.setVisibility(visibility);
        invalidate();
    }

    public void setOnPhotoEditorToolsClickListener(OnPhotoEditorToolsClickListener listener) {
        this.listener = listener;
    }

    public void setStickerVisibility(int visibility) {
        stickerView.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
        invalidate();
    }

    public void setTransformVisibility(int visibility) {
        transformView.setVisibility(visibility);
        invalidate();
    }


    void onFilterClick() {
        currentType = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilter();
        }
    }

    // Toggles between fit and original mode and updates the item to match
    void onFitClick() {
        // The toggle happens before the listener is notified, so the listener gets the new state.
        // The first tap sends false and switches the item to the original title and ic_original.
        // The second tap sends true and switches it back.
        fitMode = !fitMode;
        if (listener != null) {
            listener.onFitChanged(fitMode);
        }
        if (fitMode) {
            fitView.setTitle(getContext().getResources().getString(R.string.fit));
            fitView.setSrc(R.drawable.ic_fit);
        } else {
            fitView.setTitle(getContext().getResources().getString(R.string.original));
            fitView.setSrc(R.drawable.ic_original);
        }
    }

    void onOverlayClick() {
        currentType = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlay();
        }
    }

    void onStickerClick() {
        currentType = ToolType.STICKER_TYPE;
        if (listener != null) {
            listener.onSticker();
        }
    }

    void onTextClick() {
        currentType = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onText();
        }
    }

    void onTransformClick() {
        currentType = ToolType.TRANSFORM_TYPE;
        if (listener != null) {
            listener.onTransform();
        }
    }

    /**
     * Must run after bindViews. The fit item goes to the toggle, while every other item goes to a
     * handler that also sets currentType.
     */
    private void setupClickListeners() {
        fitView.setOnClickListener(view -> onFitClick());
        brushView.setOnClickListener(view -> onBrushClick());
        textView.setOnClickListener(view -> onTextClick());
        overlayView.setOnClickListener(view -> onOverlayClick());
        filterView.setOnClickListener(view -> onFilterClick());
        transformView.setOnClickListener(view -> onTransformClick());
        stickerView.setOnClickListener(view -> onStickerClick());
    }

    void onBrushClick() {
        currentType = ToolType.BRUSH_TYPE;
        if (listener != null) {
            listener.onBrush();
        }
    }


    /**
     * Implementations must handle all seven callbacks; only onFitChanged carries a value.
     */
    public interface OnPhotoEditorToolsClickListener {
        void onTransform();

        /**
         * fit is true for fit mode and false for original mode, matching the state just toggled
         * to.
         */
        void onFitChanged(boolean fit);

        void onSticker();

        void onText();

        void onBrush();

        void onOverlay();

        void onFilter();
    }
}
