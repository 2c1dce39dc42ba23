package com.solvenor.catcamera.collage.layout;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.shape.BasePiece;
import com.xiaopo.flying.puzzle.shape.ShapeLayout;
import com.xiaopo.flying.puzzle.shape.ShapePieceFactory;

/**
 * Layout of a one-photo collage: the background fills the square and the photo sits in a shape
 * in its middle, framed by the shape border.
 */
public class FreeLayout extends ShapeLayout {
    public static final int ROUNDED_RECT = 0;
    public static final int STAR = 1;
    public static final int DIAMOND = 2;
    public static final int HEART = 3;
    public static final int SHAPE_COUNT = 4;

    /** A heart in a 24 x 24 box. */
    private static final String HEART_PATH = "M12,21 L3.5,12.5 C1,10 1,5.5 5,4.5 C8,3.8 10.5,5.5 12,8 "
            + "C13.5,5.5 16,3.8 19,4.5 C23,5.5 23,10 20.5,12.5 Z";

    private final int shape;

    public FreeLayout(int shape) {
        this.shape = shape;
    }

    @Override
    protected BasePiece createShape(RectF square) {
        switch (shape) {
            case STAR:
                return ShapePieceFactory.createStar(square);
            case DIAMOND:
                return ShapePieceFactory.createDiamond(square);
            case HEART:
                return ShapePieceFactory.createSvg(square, HEART_PATH);
            default:
                return ShapePieceFactory.createRoundedRect(square);
        }
    }
}
