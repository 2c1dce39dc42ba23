// Stand-in for the puzzle library com.xiaopo.flying.puzzle (not served): a view that draws one
// photo per area of a PuzzleLayout, with padding, corner radius and the view's background between
// them. A tap selects a piece (outlined, with handle bars on its dividing lines) and reports it; a
// drag moves the photo inside its area, and dropping it on another piece swaps the two; two
// fingers zoom it. The selected piece can be replaced, flipped, rotated and zoomed by call. With a
// shape layout the shape's outline, outside its padding, is filled with the shape border colour or
// picture.
package com.xiaopo.flying.puzzle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.xiaopo.flying.puzzle.shape.BasePiece;
import com.xiaopo.flying.puzzle.shape.ShapeLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    private static final float ZOOM_STEP = 1.1f;
    private static final int EMPTY_AREA_COLOR = Color.LTGRAY;

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int handlingPosition = -1;
    private OnPieceSelectedListener onPieceSelectedListener;

    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean canSwap = true;
    private float piecePadding;
    private float pieceRadian;
    private int animateDuration = 300;
    private int shapeBorderColor = Color.WHITE;
    private Drawable shapeBorderBitmap;

    private final RectF viewBounds = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // touch state
    private final int touchSlop;
    private int touchedPosition = -1;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private boolean moved;
    private final Matrix matrixAtDown = new Matrix();

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        selectedLinePaint.setColor(Color.BLACK);
        selectedLinePaint.setStyle(Paint.Style.STROKE);
        selectedLinePaint.setStrokeWidth(2 * density);
        handleBarPaint.setColor(Color.BLACK);
        handleBarPaint.setStyle(Paint.Style.STROKE);
        handleBarPaint.setStrokeCap(Paint.Cap.ROUND);
        handleBarPaint.setStrokeWidth(4 * density);
        areaPaint.setColor(EMPTY_AREA_COLOR);
    }

    /**
     * Shows the layout with no pieces; add them with addPiece or addPieces.
     */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        handlingPosition = -1;
        if (puzzleLayout != null && viewBounds.width() > 0) {
            syncLayout();
        }
        invalidate();
    }

    /** Fills the next empty area; nothing when every area has a piece. */
    public void addPiece(Bitmap bitmap) {
        if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) {
            return;
        }
        pieces.add(new PuzzlePiece(bitmap));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** A new photo for the selected piece, fitted afresh. */
    public void replace(Bitmap bitmap, String path) {
        // The path argument is ignored in this stub, while the library's PuzzleView also records
        // it on the replaced piece along with the new bitmap.
        if (!hasHandlingPiece()) {
            return;
        }
        PuzzlePiece piece = pieces.get(handlingPosition);
        piece.setBitmap(bitmap);
        piece.getUserMatrix().reset();
        invalidate();
    }

    /** Another bitmap in the piece at position, keeping its moves, turns and flips. */
    public void replace(Bitmap bitmap, int position) {
        if (position < 0 || position >= pieces.size()) {
            return;
        }
        pieces.get(position).setBitmap(bitmap);
        invalidate();
    }

    /** Lays the areas out again and redraws, after the layout or a piece has changed. */
    public void refresh() {
        if (puzzleLayout != null && viewBounds.width() > 0) {
            puzzleLayout.setOuterBounds(viewBounds);
        }
        invalidate();
    }

    public void flipHorizontally() {
        transformHandlingPiece(m -> m.postScale(-1, 1));
    }

    public void flipVertically() {
        transformHandlingPiece(m -> m.postScale(1, -1));
    }

    public void rotate(float degrees) {
        transformHandlingPiece(m -> m.postRotate(degrees));
    }

    public void zoomIn() {
        transformHandlingPiece(m -> m.postScale(ZOOM_STEP, ZOOM_STEP));
    }

    public void zoomOut() {
        transformHandlingPiece(m -> m.postScale(1 / ZOOM_STEP, 1 / ZOOM_STEP));
    }

    /** Deselects the piece. */
    public void clearHandlingPieces() {
        handlingPosition = -1;
        invalidate();
    }

    /** Position of the selected piece, -1 when none is selected. */
    public int getHandlingPiecePosition() {
        return handlingPosition;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setCanSwap(boolean canSwap) {
        this.canSwap = canSwap;
    }

    public void setPiecePadding(float padding) {
        this.piecePadding = padding;
        invalidate();
    }

    public void setPieceRadian(float radian) {
        this.pieceRadian = radian;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedLinePaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handleBarPaint.setColor(color);
        invalidate();
    }

    /** Length in ms of the slide of two swapped pieces into their new areas. */
    public void setAnimateDuration(int duration) {
        this.animateDuration = duration;
    }

    /** Padding of the shape inside a shape layout; the gap shows the shape border. */
    public void setShapePadding(float padding) {
        if (puzzleLayout instanceof ShapeLayout) {
            ((ShapeLayout) puzzleLayout).setShapePadding(padding);
        }
        invalidate();
    }

    public void setShapeBorderColor(int color) {
        this.shapeBorderColor = color;
        this.shapeBorderBitmap = null;
        invalidate();
    }

    public void setShapeBorderBitmap(Drawable drawable) {
        this.shapeBorderBitmap = drawable;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    /**
     * A layout may be shown by more than one view (a preview and the editor), so it is fitted to
     * this view's bounds before each draw.
     */
    private void syncLayout() {
        if (!puzzleLayout.getOuterBounds().equals(viewBounds)) {
            puzzleLayout.setOuterBounds(viewBounds);
        }
        if (puzzleLayout.getPadding() != piecePadding) {
            puzzleLayout.setPadding(piecePadding);
        }
        if (puzzleLayout.getRadian() != pieceRadian) {
            puzzleLayout.setRadian(pieceRadian);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || viewBounds.width() <= 0 || viewBounds.height() <= 0) {
            return;
        }
        syncLayout();

        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            Area area = puzzleLayout.getArea(i);
            if (puzzleLayout instanceof ShapeLayout && area == ((ShapeLayout) puzzleLayout).getShape()) {
                drawShapeBorder(canvas, ((ShapeLayout) puzzleLayout).getShapeOutline());
            }
            canvas.save();
            canvas.clipPath(area.getPath());
            if (i < pieces.size() && pieces.get(i).getBitmap() != null) {
                PuzzlePiece piece = pieces.get(i);
                canvas.drawBitmap(piece.getBitmap(), piece.getDrawMatrix(area.getBounds()), bitmapPaint);
            } else {
                canvas.drawRect(area.getBounds(), areaPaint);
            }
            canvas.restore();
        }

        if (needDrawLine) {
            for (Line line : puzzleLayout.getLines()) {
                canvas.drawLine(line.getStart().x, line.getStart().y, line.getEnd().x, line.getEnd().y, linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(puzzleLayout.getOuterBounds(), linePaint);
        }
        if (hasHandlingPiece() && handlingPosition < puzzleLayout.getAreaCount()) {
            Area area = puzzleLayout.getArea(handlingPosition);
            canvas.drawPath(area.getPath(), selectedLinePaint);
            drawHandleBars(canvas, area);
        }
    }

    private void drawShapeBorder(Canvas canvas, BasePiece outline) {
        if (shapeBorderBitmap != null) {
            canvas.save();
            canvas.clipPath(outline.getPath());
            RectF bounds = outline.getBounds();
            shapeBorderBitmap.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            shapeBorderBitmap.draw(canvas);
            canvas.restore();
        } else {
            areaPaint.setColor(shapeBorderColor);
            canvas.drawPath(outline.getPath(), areaPaint);
            areaPaint.setColor(EMPTY_AREA_COLOR);
        }
    }

    /** A short bar in the middle of each side of the area that lies on a dividing line. */
    private void drawHandleBars(Canvas canvas, Area area) {
        RectF bounds = area.getBounds();
        float half = Math.min(bounds.width(), bounds.height()) / 8;
        for (Line line : area.getLinks()) {
            if (line.getStart().y == line.getEnd().y) {
                float y = Math.abs(line.getStart().y - bounds.top) < Math.abs(line.getStart().y - bounds.bottom)
                        ? bounds.top : bounds.bottom;
                canvas.drawLine(bounds.centerX() - half, y, bounds.centerX() + half, y, handleBarPaint);
            } else {
                float x = Math.abs(line.getStart().x - bounds.left) < Math.abs(line.getStart().x - bounds.right)
                        ? bounds.left : bounds.right;
                canvas.drawLine(x, bounds.centerY() - half, x, bounds.centerY() + half, handleBarPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedPosition = findPieceAt(event.getX(), event.getY());
                if (touchedPosition < 0) {
                    return false;
                }
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                matrixAtDown.set(pieces.get(touchedPosition).getUserMatrix());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedPosition < 0) {
                    return false;
                }
                Matrix matrix = pieces.get(touchedPosition).getUserMatrix();
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    if (lastSpacing > 0 && spacing > 0) {
                        float scale = spacing / lastSpacing;
                        matrix.postScale(scale, scale);
                    }
                    lastSpacing = spacing;
                } else {
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedPosition < 0) {
                    return false;
                }
                if (!moved) {
                    select(touchedPosition);
                } else if (canSwap) {
                    int target = findPieceAt(event.getX(), event.getY());
                    if (target >= 0 && target != touchedPosition) {
                        pieces.get(touchedPosition).getUserMatrix().set(matrixAtDown);
                        swap(touchedPosition, target);
                    }
                }
                touchedPosition = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedPosition = -1;
                return true;
            default:
                return true;
        }
    }

    private void select(int position) {
        handlingPosition = position;
        if (onPieceSelectedListener != null) {
            onPieceSelectedListener.onPieceSelected(pieces.get(position), position);
        }
    }

    /** Swaps two pieces; each slides from its old area into the new one. */
    private void swap(int from, int to) {
        PuzzlePiece first = pieces.get(from);
        PuzzlePiece second = pieces.get(to);
        pieces.set(from, second);
        pieces.set(to, first);
        Area fromArea = puzzleLayout.getArea(from);
        Area toArea = puzzleLayout.getArea(to);
        float dx = toArea.getCenterX() - fromArea.getCenterX();
        float dy = toArea.getCenterY() - fromArea.getCenterY();
        handlingPosition = -1;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(animateDuration);
        animator.addUpdateListener(animation -> {
            float left = (float) animation.getAnimatedValue();
            first.setOffset(-dx * left, -dy * left);
            second.setOffset(dx * left, dy * left);
            invalidate();
        });
        animator.start();
    }

    /** The piece under (x, y), later areas first since they are drawn on top; -1 if none. */
    private int findPieceAt(float x, float y) {
        for (int i = Math.min(pieces.size(), puzzleLayout.getAreaCount()) - 1; i >= 0; i--) {
            if (puzzleLayout.getArea(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private boolean hasHandlingPiece() {
        return handlingPosition >= 0 && handlingPosition < pieces.size();
    }

    private interface MatrixChange {
        void apply(Matrix matrix);
    }

    private void transformHandlingPiece(MatrixChange change) {
        if (!hasHandlingPiece()) {
            return;
        }
        change.apply(pieces.get(handlingPosition).getUserMatrix());
        invalidate();
    }
}
