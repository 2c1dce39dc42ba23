/*
 * A horizontally scrolling strip of frame-editor tools inflated from a fixed layout, where each
 * tapped item updates the recorded ToolType and calls one registered listener. Editing tools store
 * their own ToolType, while share, feedback and ads set it back to UNKNOWN. Public setters hide or
 * show single items and request a redraw.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.ToolType;

public class FrameToolsView extends HorizontalScrollView {

    private OnFrameToolsClickListener listener;
    /**
     * Starts as UNKNOWN; getType returns the tool of the last tap, or UNKNOWN after share,
     * feedback or ads.
     */
    private ToolType type;

    private ItemToolView photoFramesTool;
    private ItemToolView filterTool;
    private ItemToolView backgroundTool;
    private ItemToolView stickerTool;
    private ItemToolView drawTool;
    private ItemToolView textTool;
    private ItemToolView shareTool;
    private ItemToolView feedbackTool;
    private ItemToolView adsTool;

    /**
     * The shorter constructors chain to the three-argument one with null attrs and style 0, so
     * init runs exactly once per instance.
     */
    public FrameToolsView(Context context) {
        this(context, null);

    }

    public FrameToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FrameToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.type = ToolType.UNKNOWN;
        View view = inflate(context, R.layout.view_frame_tools, this);
        bindViews(view);
        setupClicks();
    }

    private void bindViews(View view) {
        photoFramesTool = view.findViewById(R.id.itemPhotoFrames);
        filterTool = view.findViewById(R.id.itemFilter);
        backgroundTool = view.findViewById(R.id.itemBackground);
        stickerTool = view.findViewById(R.id.itemSticker);
        drawTool = view.findViewById(R.id.itemDraw);
        textTool = view.findViewById(R.id.itemText);
        shareTool = view.findViewById(R.id.itemShare);
        feedbackTool = view.findViewById(R.id.itemFeedback);
        adsTool = view.findViewById(R.id.itemAds);
    }

    public ToolType getType() {
        return type;
    }

    /**
     * Takes a View visibility constant and applies it to that one item only; the other setters
     * below work the same way.
     */
    public void setAdsVisibility(int visibility) {
        adsTool.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundTool.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawTool.setVisibility(visibility);
        invalidate();
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackTool.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * Only one listener is kept; a later call replaces it, and with null taps still update type.
     */
    public void setOnFrameToolsClickListener(OnFrameToolsClickListener listener) {
        this.listener = listener;
    }

    public void setPhotoFramesVisibility(int visibility) {
        photoFramesTool.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareTool.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerTool.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textTool.setVisibility(visibility);
        invalidate();
    }

    /**
     * The wiring and handlers are one-to-one, nine items to nine listener methods.
     */
    private void setupClicks() {
        photoFramesTool.setOnClickListener(v -> onPhotoFramesClick());
        filterTool.setOnClickListener(v -> onFilterClick());
        backgroundTool.setOnClickListener(v -> onBackgroundClick());
        stickerTool.setOnClickListener(v -> onStickerClick());
        drawTool.setOnClickListener(v -> onDrawClick());
        textTool.setOnClickListener(v -> onTextClick());
        shareTool.setOnClickListener(v -> onShareClick());
        feedbackTool.setOnClickListener(v -> onFeedbackClick());
        adsTool.setOnClickListener(v -> onAdsClick());
    }

    void onPhotoFramesClick() {
        // type is set before the callback so a listener calling getType sees the new tool; every
        // handler below keeps this order.
        type = ToolType.PHOTO_FRAME_TYPE;
        if (listener != null) {
            listener.onPhotoFramesSelected();
        }

    }

    void onFilterClick() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }

    void onBackgroundClick() {
        type = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }

    void onStickerClick() {
        type = ToolType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }

    void onDrawClick() {
        type = ToolType.DRAW_TYPE;
        if (listener != null) {
            listener.onDrawSelected();
        }

    }

    void onTextClick() {
        type = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }

    void onShareClick() {
        // Share, feedback and ads reset type to UNKNOWN, so after them getType no longer reports
        // the previously chosen tool.
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onShareSelected();
        }
    }

    void onFeedbackClick() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onFeedbackSelected();
        }
    }

    void onAdsClick() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onAdsSelected();
        }
    }


    /**
     * No method has a default, so an implementer must handle all nine callbacks.
     */
    public interface OnFrameToolsClickListener {
        void onPhotoFramesSelected();

        void onFilterSelected();

        void onBackgroundSelected();

        void onStickerSelected();

        void onDrawSelected();

        void onTextSelected();

        void onShareSelected();

        void onFeedbackSelected();

        void onAdsSelected();

    }
}
