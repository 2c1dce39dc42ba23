/*
 * Builds a diamond outline inside a square taken from a construction rectangle. The square's side
 * is the rectangle's shorter side, it is centred on the rectangle's centre, and each side is inset
 * by padding * 1.4142 * 2. The edge getters recompute that square on each call, getPath joins the
 * midpoints of its edges, and getRegion rasterises the path for the contains hit tests.
 */
package com.xiaopo.flying.puzzle.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class DiamondPiece extends BasePiece {

  private Path path = new Path();
  private RectF bounds = new RectF();
  private float radius;

  private Path cutout = null;
  private Region  region = new Region();

  private PointF center;
  private float size;

  /**
   * Keeps only the centre and the shorter side, so (0, 0, 200, 100) gives centre (100, 50) and
   * size 100.
   */
  private  void setBounds(RectF bounds) {

    center = new PointF((bounds.left+bounds.right)/2,(bounds.top + bounds.bottom)/2);

    size = Math.min(bounds.right-bounds.left, bounds.bottom-bounds.top);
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
    // The same Path instance is cleared and refilled on every call, so the returned object changes
    // with the next call.
    path.reset();
    path.moveTo(getCenterX(),getTop());
    path.lineTo(getRight(),getCenterY());
    path.lineTo(getCenterX(),getBottom());
    path.lineTo(getLeft(),getCenterY());
    path.lineTo(getCenterX(),getTop());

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
    // The clip rectangle truncates the path bounds to ints, so a right edge of 135.858 becomes
    // 135.
    region.setPath(p, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
    return region;
  }

  @Override
  public float getLeft() {
    // For size 100, centre x 100 and padding 5, the inset is 5 * 1.4142 * 2 = 14.142, which gives
    // left 64.142 and right 135.858; padding 0 gives 50 and 150.
    return (center.x + radius * 1.4142f * 2f - size/2f);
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
    return center.y + radius * 1.4142f * 2f - size/2f;
  }

  @Override
  public float getRight() {
    return center.x - radius * 1.4142f * 2f + size/2f;
  }

  @Override
  public float getCenterX() {
    return center.x;
  }

  @Override
  public float getBottom() {
    return center.y - radius * 1.4142f * 2f + size/2f;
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
    // setRadius keeps only its first argument, so one padding value applies to every side.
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
    return getRegion().contains((int) x, (int) y);
  }

  DiamondPiece(){

  }

  DiamondPiece(RectF rectF){
    this();
    setBounds(rectF);
  }

  @Override
  public void setRadius(float left, float top, float right, float bottom) {
    radius = left;
  }

  @Override
  public void setCornerRadius(float cornerRadius) {
  }

  @Override
  public void setCutout(Path cutout) {
    // Stores a copy, so later edits to the caller's Path don't affect this piece.
    this.cutout = new Path(cutout);
  }

  /**
   * Copies only centre and size, and shares the same PointF object with the source; padding and
   * cutout keep their defaults.
   */
  DiamondPiece(DiamondPiece shapePiece) {
    center  = shapePiece.center;
    size = shapePiece.size;
  }
}
