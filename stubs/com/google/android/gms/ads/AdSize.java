// Stand-in for Google Mobile Ads, its old API (not served): banner sizes in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private AdSize(int width, int height) {
    }
}
