// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): a layout of two areas for
// one photo: area 0 is the whole rectangle (the background), area 1 a shape in its middle whose
// side is the shape ratio (0..1) of the rectangle's shorter side. The shape padding insets the
// shape inside its outline; the view fills the gap with the shape border.
package com.xiaopo.flying.puzzle.shape;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class ShapeLayout extends PuzzleLayout {
    private float shapeRatio = 1f;
    private float shapePadding;
    private BasePiece shape;
    private BasePiece outline;

    /** The shape, centred in the given square. */
    protected abstract BasePiece createShape(RectF square);

    /** Takes effect at the next layout(). */
    public void setShapeRatio(float shapeRatio) {
        this.shapeRatio = shapeRatio;
    }

    public void setShapePadding(float shapePadding) {
        this.shapePadding = shapePadding;
        if (shape != null) {
            shape.setPadding(shapePadding);
        }
    }

    public BasePiece getShape() {
        return shape;
    }

    /** The shape's outline without its padding. */
    public BasePiece getShapeOutline() {
        return outline;
    }

    @Override
    protected void onLayout(RectF bounds) {
        addStraightArea(bounds);
        float side = Math.min(bounds.width(), bounds.height()) * shapeRatio;
        RectF square = new RectF(bounds.centerX() - side / 2, bounds.centerY() - side / 2,
                bounds.centerX() + side / 2, bounds.centerY() + side / 2);
        shape = createShape(square);
        outline = ShapePieceFactory.copy(shape);
        addArea(shape);
    }

    /** The piece padding applies to the background; the shape keeps the shape padding. */
    @Override
    public void setPadding(float padding) {
        super.setPadding(padding);
        setShapePadding(shapePadding);
    }

    @Override
    public void setRadian(float radian) {
        super.setRadian(radian);
        if (outline != null) {
            outline.setCornerRadius(radian);
        }
    }
}
