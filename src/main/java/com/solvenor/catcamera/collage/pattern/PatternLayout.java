/*
 * Covers the bounds with one straight area and cuts it into a grid, so PatternLayout(2, 3) gives
 * six equal pieces, as getPieceCount reports.
 */
package com.solvenor.catcamera.collage.pattern;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A regular grid of rows x columns equal pieces.
 */
public class PatternLayout extends PuzzleLayout {
    private final int rows;
    private final int columns;

    public PatternLayout(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getPieceCount() {
        return rows * columns;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        // Area 0 is the only area, the one just added.
        cutArea(0, rows, columns);
    }
}
