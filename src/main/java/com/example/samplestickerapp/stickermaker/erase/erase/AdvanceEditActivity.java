/*
 * Shows a sticker bitmap taken from BitmapHolder over a screen-sized placeholder and lets a seek
 * bar choose a radius for an edge-mask effect. When the seek bar is released above zero, a copy of
 * the starting bitmap goes to a worker thread. There its alpha is blurred, that blurred mask is
 * shrunk and expanded by the radius, and EraserActivity.originalBitmap is drawn through both
 * masks. The result lands in the static currentBitmap, which the done buttons pass to AppStorage
 * for saving.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.samplestickerapp.stickermaker.erase.erase.holder.BitmapHolder;

public class AdvanceEditActivity extends AppCompatActivity implements View.OnClickListener
{
    private boolean advanceEdit;
    /**
     * Static and shared: it holds whatever is on screen, and the done handler reads it when the
     * save runs.
     */
    public static Bitmap currentBitmap;
    /**
     * Every seek bar release starts again from this bitmap, so the radius is absolute and effects
     * never stack.
     */
    private Bitmap originalBitmap;
    private ImageView mainImage;
    private SeekBar seekBar;
    private ImageView backgroundImage;
    SharedPreferences prefs;

    private static final String PREFS_NAME = "MyPrefs";

    public AdvanceEditActivity() {
        this.advanceEdit = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_advance_edit);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        advanceEdit = prefs.getBoolean("advanceedit", true);
        advanceEdit=false;
        this.mainImage = this.findViewById(R.id.main_img);
        this.backgroundImage = this.findViewById(R.id.tbg_img);
        Bitmap transparent = PlaceholderFactory.createPlaceholder(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), 12);
        backgroundImage.setImageBitmap(transparent);
        this.originalBitmap = BitmapHolder.getInstance().getBitmap();
        // Starting currentBitmap at the original means pressing done before any edit saves the
        // unchanged bitmap.
        AdvanceEditActivity.currentBitmap = this.originalBitmap;
        this.mainImage.setImageBitmap(AdvanceEditActivity.currentBitmap);
        this.seekBar = this.findViewById(R.id.seekbar);
        this.seekBar.setProgress(0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarHandler());
        // Runs at the end of setup, before any click can reach AppStorage.createFilePath.
        AppStorage.init();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(final View v) {
        final int id = v.getId();
        // The back buttons close the screen without saving anything.
        if (id == R.id.btn_back || id == R.id.txt_back) {
            finish();
            return;
        }
        if (id == R.id.btn_done || id == R.id.txt_done) {
            // The path is made now, but the save is posted to this thread's queue and runs after
            // the click returns, so it reads currentBitmap at that moment.
            final String file = AppStorage.createFilePath();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AppStorage.saveBitmap(file, AdvanceEditActivity.currentBitmap, new SaveResultListener(AdvanceEditActivity.this, file));
                }
            });
        }
    }

    public void showWaitDialog() {
        // This non-cancelable dialog is dismissed straight away from a new thread, and its dismiss
        // listener does nothing.
        final ProgressDialog show = ProgressDialog.show(this, "", this.getString(R.string.processing_image), true);
        show.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                show.dismiss();
            }
        }).start();
        show.setOnDismissListener(new NoOpDismissListener());
    }

    class NoOpDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
        }
    }

    public Bitmap shrinkBitmap(final Bitmap bitmap, final int offset) {
        // Scales to width minus twice the offset and draws it at (offset, offset), so a
        // transparent border that wide is left. For 100x100 with offset 10, an 80x80 image covers
        // 10..90. An offset of half the smaller side or more gives a non-positive size and
        // createScaledBitmap throws.
        final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - offset * 2, bitmap.getHeight() - offset * 2, true);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap2);
        canvas.drawBitmap(scaledBitmap, offset, offset, null);
        return bitmap2;
    }

    public Bitmap expandBitmap(final Bitmap bitmap, final int offset) {
        // The reverse of shrinkBitmap: for 100x100 with offset 10, it scales to 120x120 and draws
        // at (-10, -10), so 10 pixels are cropped off each edge.
        final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + offset * 2, bitmap.getHeight() + offset * 2, true);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap2);
        canvas.drawBitmap(scaledBitmap, -offset, -offset, null);
        return bitmap2;
    }

    // Clears everything inside a border of twice the given size.
    public Bitmap
    eraseInside(final Bitmap bitmap, final int size) {
        // With size 5 on a 100x100 bitmap the margin is 10, so DST_OUT clears the rectangle from
        // 10 to 90 and only a 10-pixel frame keeps its pixels.
        final int margin = size * 2;
        final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap2);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRect(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin, paint);
        paint.setXfermode(null);
        return bitmap2;
    }

    // Returns the blurred alpha mask shrunk and expanded by the given radius.
    public Bitmap[] createBlurredMasks(final Bitmap bitmap, final int radius) {
        final Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // An alpha-only bitmap is drawn with the paint's color, black by default, so only the
        // blurred shape of the image survives and its edges fade over about the radius.
        final Bitmap extractAlpha = bitmap.extractAlpha();
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap2);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(extractAlpha, 0.0f, 0.0f, paint);
        // Index 0 is the shrunk mask and index 1 the expanded one; applyEraseMask depends on this
        // order.
        return new Bitmap[] { this.shrinkBitmap(bitmap2, radius), this.expandBitmap(bitmap2, radius) };
    }

    /**
     * Returns the given bitmap unchanged if any Exception or OutOfMemoryError occurs.
     */
    private Bitmap applyEraseMask(Bitmap currentBitmap, int progress) {
        Bitmap outsideMask = null;
        try
        {
            outsideMask = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
            // The eraser's source image is scaled to this bitmap's size so both masks line up with
            // it pixel for pixel.
            Bitmap originalScaledBitmap = Bitmap.createScaledBitmap(EraserActivity.originalBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), false);

            Bitmap[] bitmaps = createBlurredMasks(currentBitmap, progress);

            Canvas clippedInsideCanvas = new Canvas();
            clippedInsideCanvas.setBitmap(outsideMask);
            // Initialize Paint
            Paint pinSizePaint = new Paint();
            pinSizePaint.setAntiAlias(true);
            // Keep the original image only inside the expanded mask
            clippedInsideCanvas.drawBitmap(bitmaps[1], 0,0, pinSizePaint);
            // SRC_IN keeps the source only where the mask already drawn has alpha, weighting it by
            // that alpha.
            pinSizePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            clippedInsideCanvas.drawBitmap(originalScaledBitmap, 0, 0, pinSizePaint);

            Bitmap finalresultBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
            Canvas finalCanvas = new Canvas();
            finalCanvas.setBitmap(finalresultBitmap);
            // Initialize Paint
            Paint clipSizePaint = new Paint();
            clipSizePaint.setAntiAlias(true);
            // Clip the previous result to the shrunk mask
            finalCanvas.drawBitmap(bitmaps[0], 0,0, clipSizePaint);
            clipSizePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            finalCanvas.drawBitmap(outsideMask, 0, 0, clipSizePaint);

            // Only the two masks are recycled here; the returned bitmap must stay alive.
            bitmaps[0].recycle();
            bitmaps[1].recycle();
            return finalresultBitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError x)
        {
            x.printStackTrace();
        }

        return currentBitmap;

    }

    // Builds the masked bitmap on a worker thread and shows it once the dialog is dismissed.
    void applyEffectInBackground(final Bitmap bitmap, final int progress) {
        // A null or recycled bitmap returns without showing a dialog, so nothing changes.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.processing_image), true);
        progressDialog.setCancelable(false);
        // A one-element array lets the worker lambda hand its result to the dismiss listener.
        final Bitmap[] newBitmap = new Bitmap[1];
        // The worker processes its own mutable copy, not the bitmap the screen may still be
        // showing.
        final Bitmap src = bitmap.copy(bitmap.getConfig(), true);
        new Thread(() -> {
            newBitmap[0] = applyEraseMask(src, progress);
            // Dismissing only after newBitmap[0] has been set means the listener always sees the
            // finished result.
            progressDialog.dismiss();
        }).start();
        progressDialog.setOnDismissListener(di -> {
            AdvanceEditActivity.this.mainImage.setImageBitmap(currentBitmap = newBitmap[0]);
        });
    }

    class SeekBarHandler implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Zero skips processing and puts back the original straight away.
            if (seekBar.getProgress() == 0) {
                AdvanceEditActivity.this.mainImage.setImageBitmap(AdvanceEditActivity.currentBitmap = AdvanceEditActivity.this.originalBitmap);
                return;
            }
            // Always starts from originalBitmap, so releasing at 5 after 20 gives a radius of 5,
            // not 25.
            applyEffectInBackground(originalBitmap, seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        }
    }
}
