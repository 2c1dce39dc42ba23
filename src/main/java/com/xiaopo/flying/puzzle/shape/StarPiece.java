/*
 * Builds a five-pointed star outline inside a square centred on a construction rectangle. The
 * square's half-side is half the rectangle's shorter side minus the padding. The edge getters
 * recompute that square on every call. getPath places the star's vertices at fixed fractions of
 * the square's width, measured from its top-left corner, then subtracts any cutout, and getRegion
 * rasterises the path for the contains hit tests. The piece offers no links or connect points.
 */
package com.xiaopo.flying.puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class StarPiece extends BasePiece {

  private Path path = new Path();
  private RectF bounds = new RectF();
  private float radius;

  private Path cutout = null;
  private Region region = new Region();

  private PointF center;
  private float size;

  private  void setBounds(RectF bounds) {

    center = new PointF((bounds.left+bounds.right)/2,(bounds.top + bounds.bottom)/2);

    // Here size is half the shorter side, so (0, 0, 200, 100) gives size 50.
    size = Math.min((bounds.right-bounds.left)/2, (bounds.bottom-bounds.top)/2);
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
    return new PointF(getCenterX(),getCenterY());
  }

  @Override
  public PointF[] getConnectPoints(Line line) {
    return null;
  }

  @Override
  public Path getPath() {
    path.reset();
    // five-pointed star, scaled by the piece width
    path.moveTo(getLeft()+getWidth()/2f*0.5f,getTop()+getWidth()/2f*0.84f);
    // With width 100, the first vertex is (left + 25, top + 42). The final lineTo returns to it
    // before close().
    path.lineTo(getLeft()+getWidth()/2f*1.5f,getTop()+getWidth()/2f*0.84f);
    // With width 100 this vertex lands at (left + 34, top + 72.5); the y offsets also scale by the
    // width, not the height.
    path.lineTo(getLeft()+getWidth()/2f*0.68f,getTop()+getWidth()/2f*(1.45f));
    path.lineTo(getLeft()+getWidth()/2f*1f,getTop()+getWidth()/2f*0.5f);
    path.lineTo(getLeft()+getWidth()/2f*1.32f,getTop()+getWidth()/2f*(1.45f));
    path.lineTo(getLeft()+getWidth()/2f*0.5f,getTop()+getWidth()/2f*0.84f);
    path.close();

    if (cutout != null) {
      path.op(cutout, Path.Op.DIFFERENCE);
    }

    return path;
  }

  @Override
  public float getRadius() {
    return radius;
  }


  @Override
  public RectF getBounds() {
    bounds.set(getLeft(), getTop(), getRight(), getBottom());
    return bounds;
  }

  @Override
  public Region getRegion() {
    RectF bounds = new RectF();
    Path p = getPath();
    p.computeBounds(bounds, true);
    region.setPath(p, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
    return region;
  }

  @Override
  public float getLeft() {
    // With centre x 100, size 50 and padding 10, left is 100 + 10 - 50 = 60 and getRight gives
    // 140, so the width is 80.
    return (center.x + radius - size);
  }

  @Override
  public float getCornerRadius() {
    return 0;
  }

  @Override
  public float getCenterY() {
    return center.y;
  }

  @Override
  public float getSpacing() {
    return radius;
  }

  @Override
  public float getTop() {
    return center.y + radius - size;
  }

  @Override
  public float getRight() {
    return center.x - radius + size;
  }

  @Override
  public float getCenterX() {
    return center.x;
  }

  @Override
  public float getBottom() {
    return center.y - radius + size;
  }

  @Override
  public float getEdgeOffset() {
    return radius;
  }

  @Override
  public float getCornerOffset() {
    return radius;
  }

  @Override
  public void setPadding(float padding) {
    setRadius(padding,padding,padding,padding);
  }

  @Override
  public float getHeight() {
    return getBottom() - getTop();
  }

  @Override
  public boolean contains(PointF point) {
    return contains(point.x,point.y);
  }

  @Override
  public boolean contains(float x, float y) {
    // The region, and the path behind it, are rebuilt on each call, and the point is truncated to
    // int.
    return getRegion().contains((int) x, (int) y);
  }

  StarPiece(){

  }

  StarPiece(RectF rectF){
    this();
    setBounds(rectF);
  }

  @Override
  public void setRadius(float left, float top, float right, float bottom) {
    // Only the first argument is kept as the padding.
    radius = left;
  }

  @Override
  public void setCornerRadius(float cornerRadius) {
  }

  @Override
  public void setCutout(Path cutout) {
    this.cutout = new Path(cutout);
  }

  StarPiece(StarPiece shapePiece) {
    // Copies centre and size only, sharing the PointF; padding and cutout keep their defaults.
    center  = shapePiece.center;
    size = shapePiece.size;
  }
}
