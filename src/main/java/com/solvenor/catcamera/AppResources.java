package com.solvenor.catcamera;

/**
 * Names of the app's resources as the editors use them, each pointing at R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class Array {
        public static final int brush_icons = R.array.brush_icons;
        public static final int brush_label = R.array.brush_label;
    }

    public static final class Color {
        public static final int colorAccent = R.color.colorAccent;
    }

    public static final class Color2 {
        public static final int black_filter = R.color.black_filter;
    }

    public static final class Drawables {
        public static final int ic_brush = R.drawable.ic_brush;
    }

    public static final class Id {
        public static final int brushView = R.id.brushView;
        public static final int img = R.id.img;
        public static final int imgBlurIcon = R.id.imgBlurIcon;
        public static final int imgColorIcon = R.id.imgColorIcon;
        public static final int imgDownload = R.id.imgDownload;
        public static final int imgFilterView = R.id.imgFilterView;
        public static final int imgIcon = R.id.imgIcon;
        public static final int imgImageIcon = R.id.imgImageIcon;
        public static final int imgMainBlur = R.id.imgMainBlur;
        public static final int imgMainBlurIcon = R.id.imgMainBlurIcon;
        public static final int imgPalette = R.id.imgPalette;
        public static final int imgSelect = R.id.imgSelect;
        public static final int layout_seekbar = R.id.layout_seekbar;
        public static final int progressBar = R.id.progressBar;
        public static final int progressBarImage = R.id.progressBarImage;
        public static final int recyclerColors = R.id.recyclerColors;
        public static final int recyclerImages = R.id.recyclerImages;
        public static final int recyclerViewFilters = R.id.recyclerViewFilters;
        public static final int recyclerViewOverlay = R.id.recyclerViewOverlay;
        public static final int recyclerViewSticker = R.id.recyclerViewSticker;
        public static final int recyclerViewStickerCategory = R.id.recyclerViewStickerCategory;
        public static final int rootView = R.id.rootView;
        public static final int rvBrush = R.id.rvBrush;
        public static final int scroll = R.id.scroll;
        public static final int seekBarIntensity = R.id.seekBarIntensity;
        public static final int seekBarOneBlur = R.id.seekBarOneBlur;
        public static final int seekbarStrokeSize = R.id.seekbarStrokeSize;
        public static final int seekbarTransparent = R.id.seekbarTransparent;
        public static final int transformToolsView = R.id.transformToolsView;
        public static final int tv16_9 = R.id.tv16_9;
        public static final int tv1_1 = R.id.tv1_1;
        public static final int tv1_2 = R.id.tv1_2;
        public static final int tv2_1 = R.id.tv2_1;
        public static final int tv2_3 = R.id.tv2_3;
        public static final int tv3_2 = R.id.tv3_2;
        public static final int tv3_4 = R.id.tv3_4;
        public static final int tv4_3 = R.id.tv4_3;
        public static final int tv4_5 = R.id.tv4_5;
        public static final int tv5_4 = R.id.tv5_4;
        public static final int tv9_16 = R.id.tv9_16;
        public static final int tvFull = R.id.tvFull;
        public static final int tvLabel = R.id.tvLabel;
        public static final int tvPro = R.id.tvPro;
        public static final int tvRatio = R.id.tvRatio;
        public static final int tvSeekbarLabel = R.id.tvSeekbarLabel;
        public static final int txtFilterName = R.id.txtFilterName;
    }

    public static final class Layout {
        public static final int item_frame_filter = R.layout.item_frame_filter;
        public static final int layout_item_sticker = R.layout.layout_item_sticker;
        public static final int layout_item_sticker_category = R.layout.layout_item_sticker_category;
        public static final int layout_none_overlay_item = R.layout.layout_none_overlay_item;
        public static final int layout_ratio_item = R.layout.layout_ratio_item;
        public static final int row_editing_tools = R.layout.row_editing_tools;
    }

    public static final class Layout2 {
        public static final int fragment_background = R.layout.fragment_background;
        public static final int fragment_brush_editor = R.layout.fragment_brush_editor;
        public static final int fragment_filters_editor = R.layout.fragment_filters_editor;
        public static final int fragment_overlay_editor = R.layout.fragment_overlay_editor;
        public static final int fragment_ratio = R.layout.fragment_ratio;
        public static final int fragment_sticker_editor = R.layout.fragment_sticker_editor;
        public static final int fragment_transform_editor = R.layout.fragment_transform_editor;
        public static final int item_frame_background = R.layout.item_frame_background;
        public static final int row_filter_view = R.layout.row_filter_view;
        public static final int item_catcamera_preview = R.layout.item_catcamera_preview;
    }

    public static final class ResString {
        public static final int add_more_type = R.string.add_more_type;
        public static final int background_type = R.string.background_type;
        public static final int border_type = R.string.border_type;
        public static final int brush_type = R.string.brush_type;
        public static final int corner_type = R.string.corner_type;
        public static final int draw_type = R.string.draw_type;
        public static final int effect_type = R.string.effect_type;
        public static final int filter_type = R.string.filter_type;
        public static final int free = R.string.free;
        public static final int layout_type = R.string.layout_type;
        public static final int overlay_type = R.string.overlay_type;
        public static final int photo_frame_type = R.string.photo_frame_type;
        public static final int ratio_type = R.string.ratio_type;
        public static final int shape_color_type = R.string.shape_color_type;
        public static final int sticker_type = R.string.sticker_type;
        public static final int text_type = R.string.text_type;
        public static final int tool_type = R.string.tool_type;
        public static final int transform_type = R.string.transform_type;
    }
}
