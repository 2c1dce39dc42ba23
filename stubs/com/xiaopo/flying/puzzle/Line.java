// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): a straight line that
// divides two areas of a layout, from start to end.
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

public class Line {
    private final PointF start;
    private final PointF end;

    public Line(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
