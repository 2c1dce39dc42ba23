package com.solvenor.catcamera.util;

import java.util.Arrays;
import java.util.List;

/**
 * The preset colours of the background and border panels, as strings for Color.parseColor.
 */
public class ColorPalette {
    private static final List<String> COLORS = Arrays.asList(
            "#FFFFFF", "#000000", "#F44336", "#FF9800", "#FFEB3B", "#4CAF50", "#2196F3", "#9C27B0");

    private ColorPalette() {
    }

    public static List<String> getColors() {
        return COLORS;
    }
}
