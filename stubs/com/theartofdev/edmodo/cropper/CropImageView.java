// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not
// served): shows a picture fitted in the view with a crop window (rectangle or oval, free or at a
// fixed aspect ratio) that is moved by dragging inside it and resized by its corners and edges;
// gives the cropped bitmap, or writes it to a Uri off the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's CropImageView, which is a FrameLayout holding an image view, a crop overlay
 * view and a progress bar, this stub is one View that draws the picture, the dimmed surround and
 * the crop window itself, and shows no progress bar while loading.
 */
public class CropImageView extends View {

    public enum CropShape {RECTANGLE, OVAL}

    public interface OnSetImageUriCompleteListener {
        /** error is null when the picture was loaded. */
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** Where the crop was written; null when it could not be. */
        public Uri getUri() {
            return uri;
        }
    }

    private static final int MAX_LOAD_SIDE = 4096;
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF crop = new RectF();
    /** Where the bitmap is drawn, and its scale there. */
    private final RectF imageRect = new RectF();
    private float imageScale = 1f;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private int minResultWidth = 1;
    private int minResultHeight = 1;
    private int dragEdges = NONE;
    private float lastX;
    private float lastY;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        dimPaint.setColor(0xAA000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Decodes the picture (turned upright by its EXIF orientation) on a worker thread. */
    public void setImageUriAsync(Uri uri) {
        Context context = getContext();
        // Each call starts its own thread, and an earlier load still running is not cancelled,
        // unlike the library, which cancels its previous loading task before starting a new one.
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                loaded = decode(context, uri);
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = loaded;
            Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    setBitmap(result);
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }).start();
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Cannot decode " + uri);
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // No readable EXIF: the picture is taken as it is stored.
        }
        if (degrees == 0) return decoded;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        resetCropWindow();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** Fixing the ratio resets the crop window to the largest one of that ratio. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) resetCropWindow();
    }

    /** Fixes the crop window to x:y. */
    public void setAspectRatio(int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) return;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    /** Back to a free 1:1 ratio, with the crop window over the whole picture. */
    public void clearAspectRatio() {
        aspectX = 1;
        aspectY = 1;
        fixedAspectRatio = false;
        resetCropWindow();
    }

    /** The crop window never gets smaller than this many picture pixels. */
    public void setMinCropResultSize(int minWidth, int minHeight) {
        minResultWidth = Math.max(1, minWidth);
        minResultHeight = Math.max(1, minHeight);
    }

    /** The picture inside the crop window; for an oval, the corners outside it are transparent. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        return cropBitmap(bitmap, new RectF(crop), cropShape);
    }

    private static Bitmap cropBitmap(Bitmap source, RectF rect, CropShape shape) {
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(rect.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(rect.height())));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        if (shape != CropShape.OVAL) return cropped;
        Bitmap oval = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    /**
     * Crops and writes the picture to uri on a worker thread, then hands the result to the
     * OnCropImageCompleteListener on the main thread; its Uri is null when writing failed.
     */
    public void saveCroppedImageAsync(Uri uri, Bitmap.CompressFormat format, int quality) {
        Bitmap source = bitmap;
        RectF rect = new RectF(crop);
        CropShape shape = cropShape;
        Context context = getContext();
        new Thread(() -> {
            Uri written = null;
            if (source != null) {
                try (OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                        : context.getContentResolver().openOutputStream(uri)) {
                    if (out != null && cropBitmap(source, rect, shape).compress(format, quality, out)) {
                        written = uri;
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            CropResult result = new CropResult(written);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || viewW <= 0 || viewH <= 0) return;
        imageScale = Math.min(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
        float w = bitmap.getWidth() * imageScale;
        float h = bitmap.getHeight() * imageScale;
        float left = getPaddingLeft() + (viewW - w) / 2f;
        float top = getPaddingTop() + (viewH - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The largest window that fits the picture (at the ratio when fixed), centred. */
    private void resetCropWindow() {
        if (bitmap == null) return;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF window = new RectF(imageRect.left + crop.left * imageScale, imageRect.top + crop.top * imageScale,
                imageRect.left + crop.right * imageScale, imageRect.top + crop.bottom * imageScale);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
        } else {
            outside.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(window, borderPaint);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageScale <= 0) return false;
        // Touch position in picture pixels.
        float x = (event.getX() - imageRect.left) / imageScale;
        float y = (event.getY() - imageRect.top) / imageScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(x, y, touchRadius / imageScale);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == MOVE) {
                    moveWindow(x - lastX, y - lastY);
                } else if (dragEdges != NONE) {
                    resizeWindow(x, y);
                }
                invalidate();
                break;
            default:
                dragEdges = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return dragEdges != NONE;
    }

    private int edgesAt(float x, float y, float radius) {
        int edges = NONE;
        boolean inX = x > crop.left - radius && x < crop.right + radius;
        boolean inY = y > crop.top - radius && y < crop.bottom + radius;
        if (inY && Math.abs(x - crop.left) < radius) edges |= LEFT;
        if (inY && Math.abs(x - crop.right) < radius) edges |= RIGHT;
        if (inX && Math.abs(y - crop.top) < radius) edges |= TOP;
        if (inX && Math.abs(y - crop.bottom) < radius) edges |= BOTTOM;
        if (edges == NONE && crop.contains(x, y)) edges = MOVE;
        return edges;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
        crop.offset(dx, dy);
    }

    /** Moves the dragged edges to (x, y) within the picture; a fixed ratio follows the wider change. */
    private void resizeWindow(float x, float y) {
        float minW = Math.min(minResultWidth, bitmap.getWidth());
        float minH = Math.min(minResultHeight, bitmap.getHeight());
        RectF r = new RectF(crop);
        if ((dragEdges & LEFT) != 0) r.left = Math.max(0, Math.min(x, r.right - minW));
        if ((dragEdges & RIGHT) != 0) r.right = Math.min(bitmap.getWidth(), Math.max(x, r.left + minW));
        if ((dragEdges & TOP) != 0) r.top = Math.max(0, Math.min(y, r.bottom - minH));
        if ((dragEdges & BOTTOM) != 0) r.bottom = Math.min(bitmap.getHeight(), Math.max(y, r.top + minH));
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            boolean horizontal = (dragEdges & (LEFT | RIGHT)) != 0;
            boolean vertical = (dragEdges & (TOP | BOTTOM)) != 0;
            float w = r.width();
            float h = r.height();
            if (horizontal && (!vertical || w / ratio >= h)) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            // Shrink to the room left on the picture from the fixed side(s).
            float maxW = (dragEdges & LEFT) != 0 ? crop.right : (dragEdges & RIGHT) != 0 ? bitmap.getWidth() - crop.left : bitmap.getWidth();
            float maxH = (dragEdges & TOP) != 0 ? crop.bottom : (dragEdges & BOTTOM) != 0 ? bitmap.getHeight() - crop.top : bitmap.getHeight();
            float shrink = Math.min(1f, Math.min(maxW / w, maxH / h));
            w *= shrink;
            h *= shrink;
            float cx = crop.centerX();
            float cy = crop.centerY();
            r.left = (dragEdges & LEFT) != 0 ? crop.right - w : (dragEdges & RIGHT) != 0 ? crop.left : cx - w / 2f;
            r.top = (dragEdges & TOP) != 0 ? crop.bottom - h : (dragEdges & BOTTOM) != 0 ? crop.top : cy - h / 2f;
            r.right = r.left + w;
            r.bottom = r.top + h;
            // A window centred on the old one may stick out: slide it back in.
            r.offset(Math.max(-r.left, Math.min(bitmap.getWidth() - r.right, 0)), Math.max(-r.top, Math.min(bitmap.getHeight() - r.bottom, 0)));
        }
        crop.set(r);
    }
}
