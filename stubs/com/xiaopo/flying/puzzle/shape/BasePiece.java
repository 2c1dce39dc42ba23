// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): the base of the shaped
// areas (star, diamond, rounded rectangle, SVG path) that a ShapeLayout puts in the middle of its
// rectangle. Besides an area's outline, bounds and padding, a shape answers for its edges, its
// region and a cut-out.
package com.xiaopo.flying.puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Area;
import com.xiaopo.flying.puzzle.Line;

public abstract class BasePiece extends Area {

    public abstract float getWidth();

    public abstract float getHeight();

    /** Whether the line is one of this shape's edges. */
    public abstract boolean canConnect(Line line);

    public abstract PointF getCenter();

    /** The points where a handle bar sits on the line, null for a shape without edges. */
    public abstract PointF[] getConnectPoints(Line line);

    public abstract Region getRegion();

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    /** The padding, as one value for every side. */
    public abstract float getRadius();

    public abstract float getSpacing();

    public abstract float getEdgeOffset();

    public abstract float getCornerOffset();

    public abstract float getCornerRadius();

    /** Padding for the left, top, right and bottom sides. */
    public abstract void setRadius(float left, float top, float right, float bottom);

    public abstract boolean contains(PointF point);

    /** A region taken out of the shape's outline. */
    public abstract void setCutout(Path cutout);
}
