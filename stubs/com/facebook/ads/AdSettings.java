// Stand-in for Facebook Audience Network (not served): the settings the app sets; kept, not used.
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode { INTEGRATION_ERROR_CALLBACK_MODE }

    public static void addTestDevice(String deviceId) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVisibleAnimation(boolean visible) {
    }
}
