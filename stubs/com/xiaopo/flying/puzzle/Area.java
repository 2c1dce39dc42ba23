// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): one area of a layout, the
// place that holds one photo. The padding insets it, the corner radius rounds it.
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public abstract class Area {
    /** The area after padding; a photo is fitted to it. */
    public abstract RectF getBounds();

    /** The outline a photo is clipped to. */
    public abstract Path getPath();

    public abstract boolean contains(float x, float y);

    public abstract void setPadding(float padding);

    public abstract void setCornerRadius(float cornerRadius);

    public abstract float getCenterX();

    public abstract float getCenterY();

    /** The dividing lines that bound this area. */
    public abstract List<Line> getLinks();
}
