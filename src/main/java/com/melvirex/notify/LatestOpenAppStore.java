/*
 * Reads and writes the last app-open time, in milliseconds, under one preferences key. It reads
 * back 0 when never set and needs SharedPrefsHelper.init to have run first.
 */
package com.melvirex.notify;

/*
 * Manages in storage the app opening time
 */

public class LatestOpenAppStore {

    private static final String latestOpenAppKey = "latest_open_app";

    private LatestOpenAppStore() {
    }

    public static long getLatestOpenApp() {
        return SharedPrefsHelper.getInstance().get(latestOpenAppKey, Long.class);
    }

    public static void setLatestOpenApp(long time) {
        SharedPrefsHelper.getInstance().put(latestOpenAppKey, time);
    }
}
