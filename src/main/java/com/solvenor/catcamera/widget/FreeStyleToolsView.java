/*
 * A horizontally scrolling toolbar with eight tool items for the free-style editor. Each tap first
 * records which tool it was as a ToolType and then calls the matching method of the single
 * listener. So getType reports the last tool tapped even when no listener is set, and UNKNOWN
 * before any tap.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.ToolType;

public class FreeStyleToolsView extends HorizontalScrollView {

    private OnFreeStyleToolsClickListener listener;
    /**
     * Stays UNKNOWN until the first tap; only the click handlers below change it.
     */
    private ToolType currentType = ToolType.UNKNOWN;

    public FreeStyleToolsView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflates the toolbar layout directly into this view, then wires the items; each
        // constructor runs this once.
        inflate(context, R.layout.view_freestyle_tools, this);

        setupClickListeners();
    }


    /**
     * Every id looked up here must exist in view_freestyle_tools, or findViewById returns null and
     * setting the listener throws.
     */
    private void setupClickListeners() {
        findViewById(R.id.itemAddMore).setOnClickListener(v -> onAddMoreClick());
        findViewById(R.id.itemFilter).setOnClickListener(v -> onFilterClick());
        findViewById(R.id.itemRatio).setOnClickListener(v -> onRatioClick());
        findViewById(R.id.itemOverlay).setOnClickListener(v -> onOverlayClick());
        findViewById(R.id.itemBackground).setOnClickListener(v -> onBackgroundClick());
        findViewById(R.id.itemSticker).setOnClickListener(v -> onStickerClick());
        findViewById(R.id.itemText).setOnClickListener(v -> onTextClick());
        findViewById(R.id.itemBorder).setOnClickListener(v -> onBorderClick());
    }

    public ToolType getType() {
        return currentType;
    }

    public void setOnFreeStyleToolsClickListener(OnFreeStyleToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each click handler follows the same order: it records the type, then notifies. A listener
     * that calls getType therefore already sees the new value, here BACKGROUND_TYPE.
     */
    void onBackgroundClick() {
        currentType = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackground();
        }
    }

    void onBorderClick() {
        currentType = ToolType.BORDER_TYPE;
        if (listener != null) {
            listener.onBorder();
        }
    }

    void onFilterClick() {
        currentType = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilter();
        }
    }

    void onOverlayClick() {
        currentType = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlay();
        }
    }

    void onRatioClick() {
        currentType = ToolType.RATIO_TYPE;
        if (listener != null) {
            listener.onRatio();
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

    void onAddMoreClick() {
        currentType = ToolType.ADD_MORE_TYPE;
        if (listener != null) {
            listener.onAddMore();
        }
    }


    /**
     * Gets one callback per tool item, each without arguments because the method called identifies
     * the tool; clicks arrive on the main thread.
     */
    public interface OnFreeStyleToolsClickListener {
        void onAddMore();

        void onSticker();

        void onOverlay();

        void onRatio();

        void onBorder();

        void onText();

        void onBackground();

        void onFilter();
    }
}
