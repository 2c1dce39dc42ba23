// Stand-in for android-gpuimage-plus's ImageGLSurfaceView (org.wysaid, not served): holds a
// picture, a filter config and an intensity, and renders them with CGENativeLibrary on the CPU.
// Renders asked for with a callback run in order on one render thread and are answered there, as
// a GL thread would; the view shows the last rendered picture fitted in it.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.nativePort.CGENativeLibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageGLSurfaceView extends View {

    public enum DisplayMode {DISPLAY_ASPECT_FIT}

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        /** bmp is null when there is no picture. */
        void get(Bitmap bmp);
    }

    /** Renders the current picture, config and intensity on the calling thread. */
    public class ImageHandler {
        public Bitmap getResultBitmap() {
            Bitmap image;
            String config;
            float intensity;
            synchronized (ImageGLSurfaceView.this) {
                image = source;
                config = filterConfig;
                intensity = filterIntensity;
            }
            return CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity);
        }
    }

    private final ImageHandler imageHandler = new ImageHandler();
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ImageGLSurfaceView render");
        thread.setDaemon(true);
        return thread;
    });
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap source;
    private String filterConfig = "";
    private float filterIntensity = 1f;
    private DisplayMode displayMode = DisplayMode.DISPLAY_ASPECT_FIT;
    private volatile Bitmap shown;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called once the view is on screen (at once, posted, if it already is). */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) {
            post(callback::surfaceCreated);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        OnSurfaceCreatedCallback callback = surfaceCreatedCallback;
        if (callback != null) {
            post(callback::surfaceCreated);
        }
    }

    public synchronized void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public synchronized void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public synchronized void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public ImageHandler getImageHandler() {
        return imageHandler;
    }

    /** Renders the state as it is now on the render thread and answers the callback there. */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap image;
        String config;
        float intensity;
        synchronized (this) {
            image = source;
            config = filterConfig;
            intensity = filterIntensity;
        }
        renderThread.execute(() -> {
            Bitmap result = image == null || image.isRecycled() ? null
                    : CGENativeLibrary.filterImage_MultipleEffects(image, config, intensity);
            if (result != null) {
                shown = result;
                postInvalidate();
            }
            callback.get(result);
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = shown;
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) return;
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            float left = (getWidth() - w) / 2f;
            float top = (getHeight() - h) / 2f;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
        }
    }
}
