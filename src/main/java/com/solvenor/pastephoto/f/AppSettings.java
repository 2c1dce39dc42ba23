/*
 * Typed static accessors for app settings kept in the PreferenceStore singleton, each under a
 * fixed key string. PreferenceStore.init must have run before any call, or the get and put calls
 * throw. Getters return the store's defaults when a key was never written: an empty string for the
 * JSON catalogs, false for the rated flag and 0 for the rate. The has methods check whether a key
 * was ever written, which is different from the getters returning a non-empty value.
 */
package com.solvenor.pastephoto.f;

public class AppSettings {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private AppSettings() {}

    private static final String removeBackgroundJsonKey = "remove_background_json";
    private static final String stickerJsonKey = "sticker_json";
    private static final String countryBackgroundJsonKey = "country_background_json";
    private static final String ratedKey = "rated";
    private static final String filterJsonKey = "filter_json";
    private static final String overlayJsonKey = "overlay_json";
    private static final String backgroundJsonKey = "background_json";

    /**
     * True once any string has been stored, even an empty one; callers that care about content
     * test the getter with TextUtils.isEmpty instead.
     */
    public static boolean hasRemoveBackgroundJson() {
        return PreferenceStore.getInstance().contains(removeBackgroundJsonKey);
    }
    public static void setRemoveBackgroundJson(String json) {
        PreferenceStore.getInstance().put(removeBackgroundJsonKey, json);
    }

    public static void setStickerJson(String json) {
        PreferenceStore.getInstance().put(stickerJsonKey, json);
    }

    /**
     * Returns false when the flag was never set, because PreferenceStore.get defaults booleans to
     * false.
     */
    public static boolean isRated() {
        return PreferenceStore.getInstance().get(ratedKey, Boolean.class);
    }

    /**
     * Returns an empty string, not null, when nothing was stored, so an unset catalog reads as
     * empty.
     */
    public static String getRemoveBackgroundJson() {
        return PreferenceStore.getInstance().get(removeBackgroundJsonKey, String.class);
    }
    public static String getStickerJson() {
        return PreferenceStore.getInstance().get(stickerJsonKey, String.class);
    }

    public static void setRated(boolean isRated) {
        PreferenceStore.getInstance().put(ratedKey, isRated);

    }

    public static boolean hasStickerJson() {
        return PreferenceStore.getInstance().contains(stickerJsonKey);
    }

    public static String getCountryBackgroundJson() {
        return PreferenceStore.getInstance().get(countryBackgroundJsonKey, String.class);
    }

    public static void setCountryBackgroundJson(String json) {
        PreferenceStore.getInstance().put(countryBackgroundJsonKey, json);
    }

    public static boolean hasFilterJson() {
        return PreferenceStore.getInstance().contains(filterJsonKey);
    }

    public static String getFilterJson() {
        return PreferenceStore.getInstance().get(filterJsonKey, String.class);
    }

    public static void setFilterJson(String json) {
        PreferenceStore.getInstance().put(filterJsonKey, json);
    }

    public static boolean hasOverlayJson() {
        return PreferenceStore.getInstance().contains(overlayJsonKey);
    }

    public static String getOverlayJson() {
        return PreferenceStore.getInstance().get(overlayJsonKey, String.class);
    }

    public static void setOverlayJson(String json) {
        PreferenceStore.getInstance().put(overlayJsonKey, json);
    }

    public static boolean hasBackgroundJson() {
        return PreferenceStore.getInstance().contains(backgroundJsonKey);
    }

    public static String getBackgroundJson() {
        return PreferenceStore.getInstance().get(backgroundJsonKey, String.class);
    }

    public static void setBackgroundJson(String json) {
        PreferenceStore.getInstance().put(backgroundJsonKey, json);
    }

    /**
     * A separate integer setting from the boolean stored under ratedKey.
     */
    private static final String rateKey = "rate";

    public static int getRate() {
        // 0 when never set.
        return PreferenceStore.getInstance().get(rateKey, Integer.class);
    }

    public static void setRate(int rate) {
        PreferenceStore.getInstance().put(rateKey, rate);
    }

    private static final String frameJsonKey = "frame_json";

    public static boolean hasFrameJson() {
        return PreferenceStore.getInstance().contains(frameJsonKey);
    }

    public static String getFrameJson() {
        return PreferenceStore.getInstance().get(frameJsonKey, String.class);
    }

    public static void setFrameJson(String json) {
        PreferenceStore.getInstance().put(frameJsonKey, json);
    }
}
