// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): builds the shaped areas,
// whose constructors are package-private, each centred in the given rectangle; copy gives the same
// shape with no padding.
package com.xiaopo.flying.puzzle.shape;

import android.graphics.RectF;

public final class ShapePieceFactory {
    private ShapePieceFactory() {
    }

    public static BasePiece createStar(RectF bounds) {
        return new StarPiece(bounds);
    }

    public static BasePiece createDiamond(RectF bounds) {
        return new DiamondPiece(bounds);
    }

    public static BasePiece createRoundedRect(RectF bounds) {
        return new RoundedRectPiece(bounds);
    }

    /** A shape drawn by SVG path data, scaled into the square in bounds. */
    public static BasePiece createSvg(RectF bounds, String pathData) {
        return new SvgPiece(bounds, pathData);
    }

    public static BasePiece copy(BasePiece piece) {
        if (piece instanceof StarPiece) {
            return new StarPiece((StarPiece) piece);
        } else if (piece instanceof DiamondPiece) {
            return new DiamondPiece((DiamondPiece) piece);
        } else if (piece instanceof RoundedRectPiece) {
            return new RoundedRectPiece((RoundedRectPiece) piece);
        } else {
            return new SvgPiece((SvgPiece) piece);
        }
    }
}
