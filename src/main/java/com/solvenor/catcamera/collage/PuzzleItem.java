/*
 * Pairs a collage layout with a selected flag that PuzzleAdapter reads when binding a row and
 * changes when a row is tapped.
 */
package com.solvenor.catcamera.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class PuzzleItem {
    private PuzzleLayout layout;
    private boolean selected;

    public PuzzleItem(PuzzleLayout layout, boolean selected) {
        this.layout = layout;
        this.selected = selected;
    }

    public PuzzleLayout getLayout() {
        return layout;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLayout(PuzzleLayout layout) {
        this.layout = layout;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
