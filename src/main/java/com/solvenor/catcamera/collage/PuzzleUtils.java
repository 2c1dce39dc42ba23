package com.solvenor.catcamera.collage;

import com.solvenor.catcamera.collage.layout.FreeLayout;
import com.solvenor.catcamera.collage.pattern.PatternLayout;
import com.solvenor.catcamera.collage.preset.PresetLayout;
import com.solvenor.catcamera.collage.template.BasicTemplateLayout;
import com.solvenor.catcamera.collage.template.CustomTemplateLayout;
import com.solvenor.catcamera.collage.template.ExtendedTemplateLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.shape.ShapeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage layouts offered for a number of photos. One photo gets the shape layouts (background
 * and photo, two pieces); more photos get grids, rows, columns, one large piece with a strip, and
 * a spiral, each with one piece per photo.
 */
public class PuzzleUtils {
    private static final float SPIRAL_SHARE = 0.6f;

    private PuzzleUtils() {
    }

    public static List<PuzzleLayout> getLayoutsByCount(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (count <= 1) {
            for (int shape = 0; shape < FreeLayout.SHAPE_COUNT; shape++) {
                layouts.add(new FreeLayout(shape));
            }
            return layouts;
        }
        layouts.add(new PatternLayout(1, count));
        layouts.add(new PatternLayout(count, 1));
        for (int rows = 2; rows < count; rows++) {
            if (count % rows == 0) {
                layouts.add(new PatternLayout(rows, count / rows));
            }
        }
        if (count >= 3) {
            layouts.add(new PresetLayout(1, count - 1));
            layouts.add(new PresetLayout(count - 1, 1));
            layouts.add(new BasicTemplateLayout(1, count - 1));
            layouts.add(new BasicTemplateLayout(count - 1, 1));
        }
        if (count >= 5 && count % 2 == 1) {
            layouts.add(new PresetLayout(count / 2, count - count / 2));
            layouts.add(new BasicTemplateLayout(count / 2, count - count / 2));
        }
        for (int side = ExtendedTemplateLayout.LEFT; side <= ExtendedTemplateLayout.BOTTOM; side++) {
            layouts.add(new ExtendedTemplateLayout(side, count - 1));
        }
        if (count >= 3) {
            layouts.add(new CustomTemplateLayout(count, SPIRAL_SHARE));
        }
        return layouts;
    }

    /**
     * A new instance of the one-photo layout at position in the list of getLayoutsByCount(1).
     */
    public static ShapeLayout createSpecialLayout(int position) {
        return new FreeLayout(position);
    }
}
