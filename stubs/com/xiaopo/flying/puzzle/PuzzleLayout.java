// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): a layout that splits a
// rectangle into areas, one per photo. Subclasses build their areas in onLayout with addArea,
// addStraightArea, addLine and cutArea; the view sets the outer bounds, the padding and the
// corner radius.
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    private final RectF bounds = new RectF();
    private final List<Area> areas = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private float padding;
    private float radian;
    private boolean laidOut;

    protected abstract void onLayout(RectF bounds);

    public void setOuterBounds(RectF bounds) {
        this.bounds.set(bounds);
        layout();
    }

    public RectF getOuterBounds() {
        return bounds;
    }

    /**
     * Builds the areas again for the current bounds, keeping padding and corner radius.
     */
    public synchronized void layout() {
        laidOut = true;
        areas.clear();
        lines.clear();
        onLayout(new RectF(bounds));
        setPadding(padding);
        setRadian(radian);
    }

    /** Known before the bounds are: the areas are first built on an empty rectangle. */
    public synchronized int getAreaCount() {
        ensureLaidOut();
        return areas.size();
    }

    public synchronized Area getArea(int index) {
        ensureLaidOut();
        return areas.get(index);
    }

    public synchronized List<Line> getLines() {
        ensureLaidOut();
        return lines;
    }

    private void ensureLaidOut() {
        if (!laidOut) {
            layout();
        }
    }

    public void setPadding(float padding) {
        this.padding = padding;
        for (Area area : areas) {
            area.setPadding(padding);
        }
    }

    public float getPadding() {
        return padding;
    }

    public void setRadian(float radian) {
        this.radian = radian;
        for (Area area : areas) {
            area.setCornerRadius(radian);
        }
    }

    public float getRadian() {
        return radian;
    }

    protected void addArea(Area area) {
        areas.add(area);
    }

    protected void addStraightArea(RectF rect) {
        areas.add(new StraightArea(rect, null, null, null, null));
    }

    /**
     * Splits the straight area at index in two at ratio (0..1); the first part keeps the index,
     * the second follows it.
     */
    protected void addLine(int index, boolean horizontal, float ratio) {
        StraightArea area = (StraightArea) areas.remove(index);
        areas.addAll(index, area.split(horizontal, ratio, lines));
    }

    /**
     * Cuts the straight area at index into rows x columns equal cells, in reading order.
     */
    protected void cutArea(int index, int rows, int columns) {
        StraightArea area = (StraightArea) areas.remove(index);
        areas.addAll(index, area.cut(rows, columns, lines));
    }
}
