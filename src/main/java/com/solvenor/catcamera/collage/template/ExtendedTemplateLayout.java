/*
 * Splits the bounds with one line placed by LARGE_SHARE, then cuts the area that is not the large
 * piece into smallCount equal pieces, one row or one column depending on side.
 */
package com.solvenor.catcamera.collage.template;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * One large piece over two thirds of the square on one side, and a strip of small pieces along
 * the opposite side.
 */
public class ExtendedTemplateLayout extends PuzzleLayout {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private static final float LARGE_SHARE = 2f / 3;

    private final int side;
    private final int smallCount;

    public ExtendedTemplateLayout(int side, int smallCount) {
        this.side = side;
        this.smallCount = smallCount;
    }

    public int getPieceCount() {
        return smallCount + 1;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        // TOP or BOTTOM needs a horizontal line; LEFT or RIGHT a vertical one.
        boolean horizontal = side == TOP || side == BOTTOM;
        boolean largeFirst = side == LEFT || side == TOP;
        // The share is measured from the left or top edge, so for RIGHT or BOTTOM 1 - 2/3 puts the
        // line a third in and leaves the large piece on the far side.
        addLine(0, horizontal, largeFirst ? LARGE_SHARE : 1 - LARGE_SHARE);
        int strip = largeFirst ? 1 : 0;
        if (horizontal) {
            // A horizontal line leaves a strip running across, so it is cut into one row of
            // smallCount pieces.
            cutArea(strip, 1, smallCount);
        } else {
            cutArea(strip, smallCount, 1);
        }
    }
}
