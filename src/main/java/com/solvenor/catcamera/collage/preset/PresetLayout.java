package com.solvenor.catcamera.collage.preset;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Rows of equal height, each row split into its own number of equal pieces; {1, 2} is one wide
 * piece above two.
 */
public class PresetLayout extends PuzzleLayout {
    private final int[] rowCounts;

    public PresetLayout(int... rowCounts) {
        this.rowCounts = rowCounts;
    }

    public int getPieceCount() {
        int count = 0;
        for (int rowCount : rowCounts) {
            count += rowCount;
        }
        return count;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        cutArea(0, rowCounts.length, 1);
        // from the last row up, so the indexes of the rows above stay put
        for (int row = rowCounts.length - 1; row >= 0; row--) {
            cutArea(row, 1, rowCounts[row]);
        }
    }
}
