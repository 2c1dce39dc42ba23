/*
 * Builds a puzzle piece whose outline comes from SVG path data, scaled into a square centred on a
 * construction rectangle, with a side equal to the rectangle's shorter side. getPath parses the
 * stored string, fits it into the square from getBounds and subtracts any cutout. getRegion
 * rasterises that path for the contains hit tests. Unlike the other padded shapes, the edges here
 * do not depend on the padding, which is only reported back by getSpacing, getEdgeOffset and
 * getCornerOffset.
 */
package com.xiaopo.flying.puzzle.shape;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import androidx.core.graphics.PathParser;

import com.xiaopo.flying.puzzle.Line;

import java.util.Arrays;
import java.util.List;

public class SvgPiece extends BasePiece {

  private Path path = new Path();
  private RectF bounds = new RectF();
  private float radius;

  private Path cutout = null;
  private Region region = new Region();

  private PointF center;
  private float size;

  /**
   * The SVG path string is parsed again on every getPath call; it is set through the constructor
   * or setPathData.
   */
  private String pathData;

  protected void setBounds(RectF bounds) {

    center = new PointF((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2);

    size = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top);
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

  @SuppressLint("RestrictedApi")
  @Override
  public Path getPath() {

    path.reset();

    // Because parsing happens on each call, a change to pathData takes effect on the next getPath
    // or contains.
    Path sub = PathParser.createPathFromPathData(pathData);
    path.addPath(sub);
    // scale the parsed path into the piece bounds, keeping its aspect ratio
    RectF rectF = new RectF();
    path.computeBounds(rectF, true);
    Matrix matrix = new Matrix();
    // getBounds returns the shared field, so a copy is passed as the target. With CENTER, a 50 x
    // 20 source fitted to a 100 x 100 square scales by 2 to 100 x 40 and is centred vertically.
    matrix.setRectToRect(rectF, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
    path.transform(matrix);

    if (cutout != null) {
      // Removes the cutout's area from the outline.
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
    // Padding is not applied here: bounds (0, 0, 200, 100) give left 50, right 150, top 0 and
    // bottom 100.
    return (center.x - size / 2f);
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
    return center.y - size / 2f;
  }

  @Override
  public float getRight() {
    return center.x + size / 2f;
  }

  @Override
  public float getCenterX() {
    return center.x;
  }

  @Override
  public float getBottom() {
    return center.y + size / 2f;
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
    // Each call reparses, refits and rasterises the path before testing the truncated point.
    return getRegion().contains((int) x, (int) y);
  }

  SvgPiece() {

  }

  SvgPiece(RectF rectF, String pathData) {
    this();
    setBounds(rectF);
    setPathData(pathData);
  }

  @Override
  public void setRadius(float left, float top, float right, float bottom) {
    // Only the first argument is stored, and it does not move the edges.
    radius = left;
  }

  @Override
  public void setCornerRadius(float cornerRadius) {
  }

  @Override
  public void setCutout(Path cutout) {
    this.cutout = new Path(cutout);
  }

  public void setPathData(String pathData) {
    this.pathData = pathData;
  }

  /**
   * Copies center, size and path data. The PointF is shared with the source.
   */
  SvgPiece(SvgPiece shapePiece) {
    center = shapePiece.center;
    size = shapePiece.size;
    pathData = shapePiece.pathData;
  }

}
