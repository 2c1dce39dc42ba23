package com.solvenor.catcamera.collage.template;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Cells made by cutting the last cell again and again, turning the cut each time: a spiral of
 * pieces that get smaller, the first taking the given share of the square.
 */
public class CustomTemplateLayout extends PuzzleLayout {
    private final int cellCount;
    private final float share;

    public CustomTemplateLayout(int cellCount, float share) {
        this.cellCount = cellCount;
        this.share = share;
    }

    public int getCellCount() {
        return cellCount;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        for (int cell = 0; cell < cellCount - 1; cell++) {
            addLine(cell, cell % 2 == 1, share);
        }
    }
}
