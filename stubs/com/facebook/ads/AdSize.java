// Stand-in for Facebook Audience Network (not served): the banner heights.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
