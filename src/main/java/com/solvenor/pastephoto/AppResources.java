package com.solvenor.pastephoto;

/**
 * Names of the paste-photo resources as its adapters, fragments and catalog use them, each
 * pointing at R.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class array {
        public static final int sticker_category_icons = R.array.sticker_category_icons;
    }

    public static final class drawable {
        public static final int ic_sticker = R.drawable.ic_sticker;
        public static final int img_place_holder = R.drawable.img_place_holder;
    }

    public static final class color {
        public static final int black_filter = R.color.black_filter;
    }

    public static final class id {
        public static final int img = R.id.img;
        public static final int imgAdd = R.id.imgAdd;
        public static final int imgBackground = R.id.imgBackground;
        public static final int imgDownload = R.id.imgDownload;
        public static final int imgIcon = R.id.imgIcon;
        public static final int imgPhoto = R.id.imgPhoto;
        public static final int progressBar = R.id.progressBar;
        public static final int recyclerPhoto = R.id.recyclerPhoto;
        public static final int recyclerView = R.id.recyclerView;
        public static final int tvCategoryName = R.id.tvCategoryName;
    }

    public static final class integer {
        public static final int background_span_count = R.integer.background_span_count;
    }

    public static final class layout {
        public static final int fragment_add_photo = R.layout.fragment_add_photo;
        public static final int fragment_list_image = R.layout.fragment_list_image;
        public static final int item_add_photo = R.layout.item_add_photo;
        public static final int item_background = R.layout.item_background;
        public static final int item_sticker_category = R.layout.item_sticker_category;
        public static final int layout_item_sticker = R.layout.layout_item_sticker;
    }

    public static final class string {
        public static final int empty_cut_photo = R.string.empty_cut_photo;
        public static final int error = R.string.error;
    }
}
