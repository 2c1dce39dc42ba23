/*
 * Enumerates the editor's tool kinds, each with an English label. The label serves both as the
 * tool's identity and as the key for its localized title. getTitle maps the label to a string
 * resource by switching on the label text, so the labels and the case strings must stay in step.
 * UNKNOWN, and any label without a case, gets an empty title.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;

public enum ToolType {
    LAYOUT_TYPE("Layout"),
    RATIO_TYPE("Ratio"),
    BORDER_TYPE("Border"),
    CORNER_TYPE("Corner"),
    PHOTO_FRAME_TYPE("Photo Frames"),
    FILTER_TYPE("Filter"),
    BACKGROUND_TYPE("Background"),
    SHAPE_COLOR_TYPE("Shape Color"),
    STICKER_TYPE("Sticker"),
    DRAW_TYPE("Draw"),
    TEXT_TYPE("Text"),
    TOOLS_TYPE("Tools"),
    EFFECT_TYPE("Effect"),
    BRUSH_TYPE("Brush"),
    OVERLAY_TYPE("Overlay"),
    TRANSFORM_TYPE("Transform"),
    ADD_MORE_TYPE("Add More"),
    UNKNOWN("");

    /**
     * The fixed English label. It identifies the type in isSameType and selects the title in
     * getTitle.
     */
    private String label;

    ToolType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Switches on the label string, not the constant. For example, PHOTO_FRAME_TYPE has the label
     * "Photo Frames", which selects photo_frame_type. If a label is renamed without changing its
     * case, that tool falls through to default and shows an empty title.
     */
    public String getTitle(Context context) {
        switch (label) {
            case "Layout":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.layout_type);
            case "Ratio":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.ratio_type);
            case "Border":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.border_type);
            case "Corner":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.corner_type);
            case "Photo Frames":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.photo_frame_type);
            case "Filter":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.filter_type);
            case "Background":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.background_type);
            case "Shape Color":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.shape_color_type);
            case "Sticker":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.sticker_type);
            case "Draw":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.draw_type);
            case "Text":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.text_type);
            case "Tools":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.tool_type);
            case "Effect":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.effect_type);
            case "Brush":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.brush_type);
            case "Overlay":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.overlay_type);
            case "Transform":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.transform_type);
            case "Add More":
                return context.getResources().getString(com.solvenor.catcamera.AppResources.ResString.add_more_type);
            // UNKNOWN's empty label ends up here.
            default:
                return "";
        }
    }


    /**
     * Two values match when their labels are equal. All labels are distinct, so this agrees with
     * comparing the constants themselves. A null argument throws NullPointerException.
     */
    public boolean isSameType(ToolType type) {
        return this.label.equals(type.getLabel());
    }


}
