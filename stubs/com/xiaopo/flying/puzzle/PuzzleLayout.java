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
    public void layout() {
        areas.clear();
        lines.clear();
        onLayout(new RectF(bounds));
        setPadding(padding);
        setRadian(radian);
    }

    public int getAreaCount() {
        return areas.size();
    }

    public Area getArea(int index) {
        return areas.get(index);
    }

    public List<Line> getLines() {
        return lines;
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
