/*
 * Builds a rounded-rectangle outline inside a square taken from a construction rectangle. The
 * square's side is the rectangle's shorter side, it is centred on the rectangle's centre, and
 * every side is inset by twice the padding. The edge getters recompute that square on each call
 * and getBounds collects them. getPath rounds the corners with the stored corner radius and
 * subtracts any cutout, and getRegion rasterises the result for the contains hit tests. Links and
 * connect points are empty, so the piece takes no part in line-based layout.
 */
package com.xiaopo.flying.puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class RoundedRectPiece extends BasePiece {
    private RectF bounds = new RectF();
    private Path path = new Path();
    private PointF center;
    private float size;
    /**
     * Used as both the x and y corner radius in addRoundRect; unlike the padding, it does not move
     * the edges.
     */
    private float cornerRadius;
    private Region region = new Region();
    private float radius;
    private Path cutout = null;

    private void setBounds(RectF bounds) {
        this.center = new PointF((bounds.left + bounds.right) / 2.0f, (bounds.top + bounds.bottom) / 2.0f);
        this.size = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public List<Line> getLinks() {
        return Arrays.asList();
    }

    @Override
    public boolean canConnect(Line line) {
        return false;
    }

    @Override
    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    @Override
    public PointF[] getConnectPoints(Line line) {
        return null;
    }

    @Override
    public Path getPath() {
        this.path.reset();
        // getBounds refills the shared bounds field, so rect aliases it and is refreshed on every
        // call.
        RectF rect = getBounds();
        float corner = this.cornerRadius;
        this.path.addRoundRect(rect, corner, corner, Path.Direction.CCW);
        if (this.cutout != null) {
            this.path.op(this.cutout, Path.Op.DIFFERENCE);
        }
        return this.path;
    }

    @Override
    public float getRadius() {
        return this.radius;
    }

    @Override
    public RectF getBounds() {
        this.bounds.set(getLeft(), getTop(), getRight(), getBottom());
        return this.bounds;
    }

    @Override
    public Region getRegion() {
        RectF r = new RectF();
        Path p = getPath();
        p.computeBounds(r, true);
        // Truncating to ints can cut fractional edges off the clip rectangle used for hit testing.
        this.region.setPath(p, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return this.region;
    }

    @Override
    public float getLeft() {
        // For bounds (0, 0, 200, 100), centre x is 100 and size is 100; with padding 5 the inset
        // is 10, so left is 60, getRight gives 140 and the width is 80.
        return (this.center.x + (this.radius * 2.0f)) - (this.size / 2.0f);
    }

    @Override
    public float getCornerRadius() {
        return this.cornerRadius;
    }

    @Override
    public float getCenterY() {
        return this.center.y;
    }

    @Override
    public float getSpacing() {
        return this.radius;
    }

    @Override
    public float getTop() {
        return (this.center.y + (this.radius * 2.0f)) - (this.size / 2.0f);
    }

    @Override
    public float getRight() {
        return (this.center.x - (this.radius * 2.0f)) + (this.size / 2.0f);
    }

    @Override
    public float getCenterX() {
        return this.center.x;
    }

    @Override
    public float getBottom() {
        return (this.center.y - (this.radius * 2.0f)) + (this.size / 2.0f);
    }

    @Override
    public float getEdgeOffset() {
        return this.radius;
    }

    @Override
    public float getCornerOffset() {
        return this.radius;
    }

    @Override
    public void setPadding(float padding) {
        setRadius(padding, padding, padding, padding);
    }

    @Override
    public float getHeight() {
        return getBottom() - getTop();
    }

    @Override
    public boolean contains(PointF point) {
        return contains(point.x, point.y);
    }

    @Override
    public boolean contains(float x, float y) {
        // Each call rebuilds both the path and the region before testing the truncated point.
        return getRegion().contains((int) x, (int) y);
    }

    RoundedRectPiece() {
    }

    RoundedRectPiece(RectF bounds) {
        this();
        setBounds(bounds);
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void setRadius(float left, float top, float right, float bottom) {
        // Only the first argument is stored; setPadding passes the same value to all four.
        this.radius = left;
    }

    RoundedRectPiece(RoundedRectPiece shapePiece) {
        // Only centre and size are copied, and the PointF is shared with the source; padding,
        // corner radius and cutout keep their defaults.
        this.center = shapePiece.center;
        this.size = shapePiece.size;
    }

    @Override
    public void setCutout(Path cutout) {
        this.cutout = new Path(cutout);
    }
}
