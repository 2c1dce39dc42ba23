package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleUtilsTest {

    /** Every layout offered for n photos has a piece per photo, and they tile the square. */
    @Test
    public void eachLayoutHasOnePiecePerPhotoAndFillsTheSquare() {
        for (int count = 2; count <= 9; count++) {
            for (PuzzleLayout layout : PuzzleUtils.getLayoutsByCount(count)) {
                layout.setOuterBounds(new RectF(0, 0, 360, 360));
                assertEquals(layout.getClass().getSimpleName(), count, layout.getAreaCount());
                float covered = 0;
                for (int i = 0; i < count; i++) {
                    RectF bounds = layout.getArea(i).getBounds();
                    covered += bounds.width() * bounds.height();
                }
                assertEquals(layout.getClass().getSimpleName() + " of " + count, 360 * 360, covered, 1);
            }
        }
    }

    /** One photo: the shapes, each with the background and the photo. */
    @Test
    public void onePhotoGetsTheShapeLayoutsOfTwoPieces() {
        for (PuzzleLayout layout : PuzzleUtils.getLayoutsByCount(1)) {
            assertEquals(2, layout.getAreaCount());
        }
    }
}
