package com.solvenor.catcamera.commom;

/**
 * The built-in filters as filter-library config strings, and the rule that applies a lookup image
 * by its file name.
 */
public class FilterConstants {
    private FilterConstants() {
    }

    /**
     * Followed by the lookup image's file name, which the library asks the app to load.
     */
    public static final String BITMAP_FILTER_PREFIX = "@adjust lut ";

    public static final String[] FILTER_NAMES = {
            "Original", "Bright", "Dark", "Contrast", "Vivid", "Mono", "Soft"
    };

    public static final String[] FILTER_CONFIGS = {
            "",
            "@adjust brightness 0.2",
            "@adjust brightness -0.2",
            "@adjust contrast 1.5",
            "@adjust saturation 1.8",
            "@adjust saturation 0",
            "@blur lerp 0.3"
    };
}
