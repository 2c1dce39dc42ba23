/*
 * Loads the photo from the intent URI and copies it into a mutable ARGB_8888 cutBitmap. Each touch
 * then draws CLEAR strokes into that copy through cutCanvas. Touch points go through the inverted
 * image matrix, so a stroke lands on the right bitmap pixels however the view scales the image.
 * originalBitmap stays untouched and is static so that the refine screen can reach it. The current
 * cut-out is passed to that screen through BitmapHolder.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.samplestickerapp.stickermaker.erase.erase.holder.BitmapHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Erase-background screen. It shows the photo from the intent data over a transparency backdrop
 * and clears the pixels the finger passes over. Refine edges hands the current cut-out to
 * AdvanceEditActivity; Save writes it. Either way the saved file goes back to the caller as
 * "image_path".
 */
public class EraserActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Matched in onActivityResult to recognise the refine screen's answer.
     */
    private static final int REQUEST_ADVANCE_EDIT = 1004;
    /**
     * The brush diameter is given in dp and converted in onTouch. For example, a density of 2.0
     * gives 48 view pixels; if the image is shown at half size, the inverse matrix turns that into
     * 96 bitmap pixels.
     */
    private static final float BRUSH_SIZE_DP = 24;
    /** The photo as loaded; refine edges re-cuts it along the edited mask. */
    public static Bitmap originalBitmap;
    private Bitmap cutBitmap;
    private Canvas cutCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix viewToBitmap = new Matrix();
    private ImageView mainImage;
    private float lastX;
    private float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        AppStorage.init();
        originalBitmap = loadBitmap(getIntent().getData());
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.load_photo_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A decoded bitmap may be immutable, and a Canvas needs a mutable one. ARGB_8888 has an
        // alpha channel for the cleared pixels, and setHasAlpha makes the view draw them as
        // transparent.
        cutBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        cutBitmap.setHasAlpha(true);
        cutCanvas = new Canvas(cutBitmap);
        // CLEAR makes the covered pixels fully transparent instead of painting a colour onto them.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        // Round caps make a single tap leave a round dot, and round joins keep the bends of a
        // stroke smooth.
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);

        ImageView backgroundImage = findViewById(R.id.tbg_img);
        // The backdrop is sized to the screen and shows through wherever pixels have been cleared.
        backgroundImage.setImageBitmap(PlaceholderFactory.createPlaceholder(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), 12));
        mainImage = findViewById(R.id.main_img);
        mainImage.setImageBitmap(cutBitmap);
        mainImage.setOnTouchListener(this);
        findViewById(R.id.eraser_back).setOnClickListener(v -> finish());
        findViewById(R.id.eraser_refine).setOnClickListener(v -> openAdvanceEdit());
        findViewById(R.id.eraser_save).setOnClickListener(v -> {
            // Each save writes a new file named after the current time, and the listener is given
            // that path.
            String file = AppStorage.createFilePath();
            AppStorage.saveBitmap(file, cutBitmap, new SaveResultListener(this, file));
        });
    }

    /**
     * Returns null when there is no URI, when the stream cannot be opened or read, or when
     * decodeStream cannot decode the data. onCreate then shows a message and finishes.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void openAdvanceEdit() {
        // Passes the cut-out with all the erasing done so far.
        BitmapHolder.getInstance().setBitmap(cutBitmap);
        startActivityForResult(new Intent(this, AdvanceEditActivity.class), REQUEST_ADVANCE_EDIT);
    }

    /**
     * Clears a round brush stroke along the finger's path, in the bitmap's own pixels.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The matrix is inverted again on every event, so any change in the view's scaling since
        // the last event is picked up.
        mainImage.getImageMatrix().invert(viewToBitmap);
        // Padding is subtracted because the image matrix maps bitmap pixels into the content area
        // inside the padding.
        float[] point = {event.getX() - mainImage.getPaddingLeft(), event.getY() - mainImage.getPaddingTop()};
        viewToBitmap.mapPoints(point);
        // mapRadius turns the brush width from view pixels into bitmap pixels.
        erasePaint.setStrokeWidth(viewToBitmap.mapRadius(BRUSH_SIZE_DP * getResources().getDisplayMetrics().density));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cutCanvas.drawPoint(point[0], point[1], erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drawing a segment from the previous point leaves no gaps when the finger moves
                // far between events.
                cutCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                break;
            default:
                // Up, cancel and other actions draw nothing and leave the last point as it is.
                // Returning true keeps the gesture coming to this listener.
                return true;
        }
        // Stored in bitmap coordinates as the start of the next move segment.
        lastX = point[0];
        lastY = point[1];
        // The bitmap changed in place, so the view must redraw it.
        mainImage.invalidate();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refined cut-out is saved there; its path goes on to this screen's caller.
        if (requestCode == REQUEST_ADVANCE_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            // A cancelled refine leaves this screen open so that erasing can go on.
            finish();
        }
    }
}
