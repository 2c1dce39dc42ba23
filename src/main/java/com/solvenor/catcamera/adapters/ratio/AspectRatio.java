/*
 * Holds an immutable width-to-height pair and prints it as "x:y", for example 16:9. The values are
 * kept as given and not reduced, so (2, 4) prints as 2:4.
 */
package com.solvenor.catcamera.adapters.ratio;

/**
 * A width to height ratio, shown as "x:y".
 */
public class AspectRatio {
    private final int aspectX;
    private final int aspectY;

    public AspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    @Override
    public String toString() {
        return aspectX + ":" + aspectY;
    }
}
