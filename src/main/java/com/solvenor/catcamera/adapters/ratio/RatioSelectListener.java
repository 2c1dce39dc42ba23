/*
 * Receives the list position of the aspect ratio the user tapped.
 */
package com.solvenor.catcamera.adapters.ratio;

public interface RatioSelectListener {
    void onRatioSelected(int position);
}
