/*
 * Keeps the AdMob and Facebook unit and placement identifiers and a test device id as constants
 * for the interstitial manager and the banner view, plus one global switch that turns ads off in
 * both.
 */
package com.tormezo;

public class AdIds {
    public static final String ADMOB_BANNER_UNIT = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_INTERSTITIAL_UNIT = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String ADMOB_SECONDARY_UNIT = "YOUR_ADMOB_SECONDARY_UNIT_ID";
    public static final String ADMOB_SPARE_UNIT_1 = "YOUR_ADMOB_SPARE_UNIT_ID_1";
    public static final String ADMOB_SPARE_UNIT_2 = "YOUR_ADMOB_SPARE_UNIT_ID_2";
    public static final String ADMOB_SPARE_UNIT_3 = "YOUR_ADMOB_SPARE_UNIT_ID_3";
    public static final String ADMOB_SPARE_UNIT_4 = "YOUR_ADMOB_SPARE_UNIT_ID_4";

    public static final String FB_SECONDARY_PLACEMENT = "YOUR_FB_SECONDARY_PLACEMENT_ID";
    public static final String FB_SPARE_PLACEMENT_1 = "YOUR_FB_SPARE_PLACEMENT_ID_1";
    public static final String FB_SPARE_PLACEMENT_2 = "YOUR_FB_SPARE_PLACEMENT_ID_2";
    public static final String FB_SPARE_PLACEMENT_3 = "YOUR_FB_SPARE_PLACEMENT_ID_3";
    public static final String FB_SPARE_PLACEMENT_4 = "YOUR_FB_SPARE_PLACEMENT_ID_4";
    public static final String FB_BANNER_PLACEMENT = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static final String FB_INTERSTITIAL_PLACEMENT = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    public static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String EMPTY_DEVICE_ID = "";


    /**
     * Public and mutable: InterstitialManager checks it on every readiness test, but MyBannerView
     * reads it only once in its constructor, so it must be set before banners are created if they
     * are to be hidden.
     */
    public static boolean disableAds = false;

}
