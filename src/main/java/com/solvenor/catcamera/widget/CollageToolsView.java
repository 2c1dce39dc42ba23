/*
 * A horizontally scrolling strip of collage tools inflated from a fixed layout, where each tapped
 * item records which tool is active and notifies one registered listener. The recorded ToolType
 * starts as UNKNOWN and is overwritten on every tap, so getType reports the last tool chosen even
 * with no listener set. The visibility setters let the owner hide tools that do not apply; each
 * one also requests a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.ToolType;

public class CollageToolsView extends HorizontalScrollView {
    /**
     * Holds the last tapped tool; it never goes back to UNKNOWN after the first tap.
     */
    private ToolType type;
    private OnCollageToolsClickListener listener;

    private ItemToolView layoutTool;
    private ItemToolView filterTool;
    private ItemToolView overlayTool;
    private ItemToolView backgroundTool;
    private ItemToolView borderColorTool;
    private ItemToolView textTool;
    private ItemToolView stickerTool;
    private ItemToolView ratioTool;
    private ItemToolView borderTool;
    private ItemToolView cornerTool;

    /**
     * Each constructor calls init itself rather than chaining, so every one inflates and binds
     * exactly once.
     */
    public CollageToolsView(Context context) {
        super(context);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.type = ToolType.UNKNOWN;
        View view = inflate(context, R.layout.view_collage_tools, this);
        bindViews(view);
        setupClicks();
    }

    private void bindViews(View view) {
        layoutTool = view.findViewById(R.id.itemLayout);
        filterTool = view.findViewById(R.id.itemFilter);
        overlayTool = view.findViewById(R.id.itemOverlay);
        backgroundTool = view.findViewById(R.id.itemBackground);
        borderColorTool = view.findViewById(R.id.itemBorderColor);
        textTool = view.findViewById(R.id.itemText);
        stickerTool = view.findViewById(R.id.itemSticker);
        ratioTool = view.findViewById(R.id.itemRatio);
        borderTool = view.findViewById(R.id.itemBorder);
        cornerTool = view.findViewById(R.id.itemCorner);
    }

    /**
     * This and the next four setters are private, so outside code can change only the border,
     * corner, layout, ratio and shape-colour items.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    private void setFilterAllVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayTool.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    private void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    public ToolType getType() {
        return type;
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to that one
     * item only; the public setters below work the same way.
     */
    public void setBorderVisibility(int visibility) {
        borderTool.setVisibility(visibility);
        invalidate();
    }

    public void setCornerVisibility(int visibility) {
        cornerTool.setVisibility(visibility);
        invalidate();
    }

    public void setLayoutVisibility(int visibility) {
        layoutTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Replaces any earlier listener; with null, taps still update type but notify nobody.
     */
    public void setOnCollageToolsClickListener(OnCollageToolsClickListener listener) {
        this.listener = listener;
    }

    public void setRatioVisibility(int visibility) {
        ratioTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Targets the item bound to itemBorderColor, which onShapeColorClick also handles.
     */
    public void setShapeColorVisibility(int visibility) {
        borderColorTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * The click wiring and the handlers are one-to-one; each handler pairs one item with one
     * ToolType and one listener method.
     */
    private void setupClicks() {
        layoutTool.setOnClickListener(v -> onLayoutClick());
        filterTool.setOnClickListener(v -> onFilterClick());
        overlayTool.setOnClickListener(v -> onOverlayClick());
        backgroundTool.setOnClickListener(v -> onBackgroundClick());
        borderColorTool.setOnClickListener(v -> onShapeColorClick());
        textTool.setOnClickListener(v -> onTextClick());
        stickerTool.setOnClickListener(v -> onStickerClick());
        ratioTool.setOnClickListener(v -> onRatioClick());
        borderTool.setOnClickListener(v -> onBorderClick());
        cornerTool.setOnClickListener(v -> onCornerClick());
    }

    void onLayoutClick() {
        // type is assigned before the callback, so a listener that calls getType inside
        // onLayoutSelected already sees LAYOUT_TYPE; the other handlers keep the same order.
        type = ToolType.LAYOUT_TYPE;
        if (listener != null) {
            listener.onLayoutSelected();
        }
    }

    void onFilterClick() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    void onOverlayClick() {
        type = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }

    void onBackgroundClick() {
        type = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    /**
     * The border colour item reports SHAPE_COLOR_TYPE and onShapeColorSelected, not a border type.
     */
    void onShapeColorClick() {
        type = ToolType.SHAPE_COLOR_TYPE;
        if (listener != null) {
            listener.onShapeColorSelected();
        }
    }

    void onTextClick() {
        type = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    void onStickerClick() {
        type = ToolType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }

    /**
     * When the listener does not override onRatioSelected, the tap only updates type, because the
     * interface default does nothing.
     */
    void onRatioClick() {
        type = ToolType.RATIO_TYPE;
        if (listener != null) {
            listener.onRatioSelected();
        }
    }

    void onBorderClick() {
        type = ToolType.BORDER_TYPE;
        if (listener != null) {
            listener.onBorderSelected();
        }
    }

    void onCornerClick() {
        type = ToolType.CORNER_TYPE;
        if (listener != null) {
            listener.onCornerSelected();
        }
    }

    /**
     * onRatioSelected is the only method with a default, so implementers must supply the other
     * nine.
     */
    public interface OnCollageToolsClickListener {
        void onLayoutSelected();

        void onFilterSelected();

        void onOverlaySelected();

        void onBackgroundSelected();

        void onShapeColorSelected();

        void onTextSelected();

        void onStickerSelected();

        default void onRatioSelected() {
        }

        void onBorderSelected();

        void onCornerSelected();
    }
}
