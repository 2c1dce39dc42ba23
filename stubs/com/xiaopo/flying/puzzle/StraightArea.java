// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): a rectangular area of a
// layout, bounded by dividing lines or by the outer edge.
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

class StraightArea extends Area {
    private final RectF outer;
    /** Left, top, right and bottom line; null on the outer edge. */
    private final Line[] edges;
    private final RectF bounds = new RectF();
    private final Path path = new Path();
    private float padding;
    private float cornerRadius;

    StraightArea(RectF outer, Line left, Line top, Line right, Line bottom) {
        this.outer = new RectF(outer);
        this.edges = new Line[]{left, top, right, bottom};
    }

    /**
     * Cuts this area into rows x columns equal cells, in reading order; the new lines are added to
     * lines.
     */
    List<StraightArea> cut(int rows, int columns, List<Line> lines) {
        Line[] horizontal = new Line[rows + 1];
        Line[] vertical = new Line[columns + 1];
        horizontal[0] = edges[1];
        horizontal[rows] = edges[3];
        vertical[0] = edges[0];
        vertical[columns] = edges[2];
        float cellHeight = outer.height() / rows;
        float cellWidth = outer.width() / columns;
        for (int r = 1; r < rows; r++) {
            float y = outer.top + r * cellHeight;
            horizontal[r] = new Line(new PointF(outer.left, y), new PointF(outer.right, y));
            lines.add(horizontal[r]);
        }
        for (int c = 1; c < columns; c++) {
            float x = outer.left + c * cellWidth;
            vertical[c] = new Line(new PointF(x, outer.top), new PointF(x, outer.bottom));
            lines.add(vertical[c]);
        }
        List<StraightArea> cells = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                RectF cell = new RectF(outer.left + c * cellWidth, outer.top + r * cellHeight,
                        outer.left + (c + 1) * cellWidth, outer.top + (r + 1) * cellHeight);
                cells.add(new StraightArea(cell, vertical[c], horizontal[r], vertical[c + 1], horizontal[r + 1]));
            }
        }
        return cells;
    }

    /**
     * Splits this area in two at ratio (0..1) of its height (horizontal line) or width (vertical
     * line); the new line is added to lines.
     */
    List<StraightArea> split(boolean horizontal, float ratio, List<Line> lines) {
        List<StraightArea> parts = new ArrayList<>();
        if (horizontal) {
            float y = outer.top + outer.height() * ratio;
            Line line = new Line(new PointF(outer.left, y), new PointF(outer.right, y));
            lines.add(line);
            parts.add(new StraightArea(new RectF(outer.left, outer.top, outer.right, y), edges[0], edges[1], edges[2], line));
            parts.add(new StraightArea(new RectF(outer.left, y, outer.right, outer.bottom), edges[0], line, edges[2], edges[3]));
        } else {
            float x = outer.left + outer.width() * ratio;
            Line line = new Line(new PointF(x, outer.top), new PointF(x, outer.bottom));
            lines.add(line);
            parts.add(new StraightArea(new RectF(outer.left, outer.top, x, outer.bottom), edges[0], edges[1], line, edges[3]));
            parts.add(new StraightArea(new RectF(x, outer.top, outer.right, outer.bottom), line, edges[1], edges[2], edges[3]));
        }
        return parts;
    }

    @Override
    public RectF getBounds() {
        // The area's rectangle is a fixed copy taken at construction, so moving one of its edge
        // lines later does not resize it in this stub, unlike the puzzle library, whose areas take
        // their bounds from their lines.
        bounds.set(outer.left + padding, outer.top + padding, outer.right - padding, outer.bottom - padding);
        return bounds;
    }

    @Override
    public Path getPath() {
        path.reset();
        path.addRoundRect(getBounds(), cornerRadius, cornerRadius, Path.Direction.CW);
        return path;
    }

    @Override
    public boolean contains(float x, float y) {
        return outer.contains(x, y);
    }

    @Override
    public void setPadding(float padding) {
        this.padding = padding;
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public float getCenterX() {
        return outer.centerX();
    }

    @Override
    public float getCenterY() {
        return outer.centerY();
    }

    @Override
    public List<Line> getLinks() {
        List<Line> links = new ArrayList<>();
        for (Line edge : edges) {
            if (edge != null) {
                links.add(edge);
            }
        }
        return links;
    }
}
