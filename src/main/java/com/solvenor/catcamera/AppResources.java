/*
 * Gathers resource ids from the package's R class into nested classes grouped by resource kind, so
 * callers write AppResources.Layout.fragment_tools rather than R.layout.fragment_tools. R is
 * unqualified and nothing is imported, so it resolves to com.solvenor.catcamera.R. Each field is
 * read when its nested class is initialized and holds the same int as the R field of the same
 * name. The class keeps no other state, and its constructor is private.
 */
package com.solvenor.catcamera;

/**
 * Names of the app's resources as the editors use them, each pointing at R.
 */
public final class AppResources {
    /**
     * The private constructor stops AppResources from being created outside itself; it serves only
     * as a namespace for the nested classes.
     */
    private AppResources() {
    }

    /**
     * Ids of array resources; each is only an identifier, so reading the items still needs a
     * Resources lookup.
     */
    public static final class Array {
        public static final int brush_icons = R.array.brush_icons;
        public static final int brush_label = R.array.brush_label;
    }

    /**
     * Ids of color resources, not ARGB values; turning one into a color int still needs a
     * Resources or ContextCompat lookup. Inside AppResources this nested Color hides
     * android.graphics.Color, so code added here that needs the graphics class must use its full
     * name.
     */
    public static final class Color {
        public static final int black_filter = R.color.black_filter;
        public static final int colorAccent = R.color.colorAccent;
    }

    /**
     * Ids of drawable resources, for ImageView.setImageResource or a Resources lookup.
     */
    public static final class Drawable {
        public static final int filter_sample = R.drawable.filter_sample;
        public static final int ic_brush = R.drawable.ic_brush;
        public static final int ic_mode_edit = R.drawable.ic_mode_edit;
    }

    /**
     * Ids of views declared in layouts, passed to findViewById. An id finds a view only inside a
     * layout that declares it; OverlayAdapter, for example, looks up img and imgDownload in the
     * row inflated from item_frame_filter.
     */
    public static final class Id {
        /**
         * OverlayAdapter loads the overlay thumbnail into this view and makes it the row's only
         * tap target.
         */
        public static final int brushView = R.id.brushView;
        public static final int img = R.id.img;
        public static final int imgBlurIcon = R.id.imgBlurIcon;
        public static final int imgColorIcon = R.id.imgColorIcon;
        /**
         * OverlayAdapter hides this badge when the overlay file already exists locally and shows
         * it otherwise.
         */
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
        /**
         * The entries from here down do not continue the alphabetical order of those above, so
         * search for a name before adding one; two fields with the same name in one class do not
         * compile.
         */
        public static final int bottomDetailBar = R.id.bottomDetailBar;
        public static final int clBlurSize = R.id.clBlurSize;
        public static final int clPhoto = R.id.clPhoto;
        public static final int collageTools = R.id.collageTools;
        public static final int flContain = R.id.flContain;
        public static final int flContainDetail = R.id.flContainDetail;
        /**
         * ImageDetailToolsFragment finds the tools view by this id inside fragment_tools, gives it
         * the host listener and hides its to-top action.
         */
        public static final int frameDetailToolsView = R.id.frameDetailToolsView;
        public static final int imgFilter = R.id.imgFilter;
        public static final int imgSurfaceView = R.id.imgSurfaceView;
        public static final int itemSave = R.id.itemSave;
        public static final int llCollageTools = R.id.llCollageTools;
        public static final int llDetail = R.id.llDetail;
        public static final int puzzle = R.id.puzzle;
        public static final int recyclerEffects = R.id.recyclerEffects;
        public static final int recyclerFilters = R.id.recyclerFilters;
        public static final int recyclerLayouts = R.id.recyclerLayouts;
        public static final int recyclerSticker = R.id.recyclerSticker;
        public static final int recyclerStickerCategory = R.id.recyclerStickerCategory;
        public static final int seekBar = R.id.seekBar;
        public static final int seekBarBorder = R.id.seekBarBorder;
        public static final int seekBarCorner = R.id.seekBarCorner;
        public static final int seekBarOneSize = R.id.seekBarOneSize;
        public static final int seekBarShapePadding = R.id.seekBarShapePadding;
        public static final int squarePuzzleView = R.id.squarePuzzleView;
        public static final int stickerView = R.id.stickerView;
        public static final int toolbar = R.id.toolbar;
        public static final int transparentSeekBar = R.id.transparentSeekBar;
        public static final int tvNone = R.id.tvNone;
        public static final int tvTransparent = R.id.tvTransparent;
        public static final int imgColor = R.id.imgColor;
        public static final int seekBarSize = R.id.seekBarSize;
    }

    /**
     * Ids of layout files, passed to LayoutInflater.inflate. Renaming a layout file changes its R
     * name, so the matching field here must be renamed too, or this class stops compiling.
     */
    public static final class Layout {
        /**
         * OverlayAdapter inflates this for every overlay row. The layout needs views with ids img
         * and imgDownload; without img, setting the thumbnail's click listener fails with a
         * NullPointerException.
         */
        public static final int item_frame_filter = R.layout.item_frame_filter;
        public static final int layout_item_sticker = R.layout.layout_item_sticker;
        public static final int layout_item_sticker_category = R.layout.layout_item_sticker_category;
        /**
         * Inflated only for the row at position 0 of OverlayAdapter, where the whole row takes the
         * tap that reports "no overlay".
         */
        public static final int layout_none_overlay_item = R.layout.layout_none_overlay_item;
        public static final int layout_ratio_item = R.layout.layout_ratio_item;
        public static final int row_editing_tools = R.layout.row_editing_tools;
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
        public static final int activity_collage = R.layout.activity_collage;
        public static final int fragment_border = R.layout.fragment_border;
        public static final int fragment_corner = R.layout.fragment_corner;
        public static final int fragment_filter_all = R.layout.fragment_filter_all;
        public static final int fragment_filters = R.layout.fragment_filters;
        public static final int fragment_layouts = R.layout.fragment_layouts;
        public static final int fragment_sticker = R.layout.fragment_sticker;
        /**
         * The view of ImageDetailToolsFragment; it must contain a view with id
         * frameDetailToolsView.
         */
        public static final int fragment_tools = R.layout.fragment_tools;
        public static final int fragment_photo_frames = R.layout.fragment_photo_frames;
        public static final int item_puzzle = R.layout.item_puzzle;
        public static final int fragment_card_border = R.layout.fragment_card_border;
    }

    /**
     * Ids of string resources, for getString or APIs such as Toast.makeText that take a string id.
     * A nested class named String would hide java.lang.String throughout AppResources; ResString
     * avoids that.
     */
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
        /**
         * OK keeps the upper-case spelling of its R field; every name in this class copies its R
         * name exactly.
         */
        public static final int OK = R.string.OK;
        public static final int add_text_here = R.string.add_text_here;
        public static final int cancel = R.string.cancel;
        public static final int choose_color = R.string.choose_color;
        public static final int discard = R.string.discard;
        public static final int error = R.string.error;
        public static final int error_internet = R.string.error_internet;
        public static final int error_when_crop_image = R.string.error_when_crop_image;
        public static final int error_when_effect_image = R.string.error_when_effect_image;
        public static final int save = R.string.save;
        public static final int save_confirm_message = R.string.save_confirm_message;
        public static final int saved_in_file = R.string.saved_in_file;
        public static final int select_font = R.string.select_font;
        public static final int warning = R.string.warning;
    }

    /**
     * Ids of menu resources, passed to a MenuInflater. The Res prefix keeps the nested name from
     * hiding android.view.Menu inside AppResources.
     */
    public static final class ResMenu {
        public static final int menu_collage_photo = R.menu.menu_collage_photo;
    }
}
