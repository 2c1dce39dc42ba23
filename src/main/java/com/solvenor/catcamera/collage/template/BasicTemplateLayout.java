package com.solvenor.catcamera.collage.template;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Columns of equal width, each column split into its own number of equal pieces; {1, 2} is one
 * tall piece beside two.
 */
public class BasicTemplateLayout extends PuzzleLayout {
    private final int[] columnCounts;

    public BasicTemplateLayout(int... columnCounts) {
        this.columnCounts = columnCounts;
    }

    public int getPieceCount() {
        int count = 0;
        for (int columnCount : columnCounts) {
            count += columnCount;
        }
        return count;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        cutArea(0, 1, columnCounts.length);
        for (int column = columnCounts.length - 1; column >= 0; column--) {
            cutArea(column, columnCounts[column], 1);
        }
    }
}
