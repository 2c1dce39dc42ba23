/*
 * Runs the background-removal flow one screen at a time: each test builds an activity from the
 * intent the previous screen started and passes results back by hand with receiveResult. Bitmaps
 * move between screens through static state (EraserActivity.originalBitmap,
 * AdvanceEditActivity.currentBitmap and the BitmapHolder singleton), which some tests read or set
 * directly. Background work is awaited by idling the main looper through waitFor. Checks are made
 * on the pixel alpha and sizes of saved PNGs. FileProvider's root cache is cleared around each
 * test, so no test sees another's folders.
 */
package vn.dravatra.background.removebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.cutewallpapersstudio.man.photo.editor.R;
import com.example.samplestickerapp.stickermaker.erase.erase.AdvanceEditActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.AppStorage;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.Vector2D;
import com.example.samplestickerapp.stickermaker.erase.erase.holder.BitmapHolder;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import vn.dravatra.background.removebg.crop.CropActivity;

/**
 * Background removal as the home screen reaches it: pick or shoot a photo, crop, erase, refine
 * the edges, save the cut-out.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveBackgroundTest {
    /**
     * The application context; writePhoto and the content-Uri test use its cache folder.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void galleryPhotoIsCroppedErasedRefinedAndSaved() throws Exception {
        // Permissions are granted before the click, so the gallery opens straight away instead of
        // asking.
        MainActivity home = home(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity homeShadow = shadowOf(home);
        home.findViewById(R.id.btnGallery).performClick();
        Intent pick = homeShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
        // Hands back a file Uri to a 300x200 JPEG, as a gallery pick would.
        homeShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePhoto(300, 200))));

        // Crop 1:1.
        Intent toCrop = homeShadow.getNextStartedActivity();
        CropActivity crop = loadedCrop(toCrop);
        // With a 1:1 ratio the 300x200 photo is cut to its shorter side, 200x200, as checked
        // below.
        crop.findViewById(R.id.tv1_1).performClick();
        shadowOf(crop).clickMenuItem(R.id.crop);
        Intent toEraser = waitForStart(crop);
        // waitForStart only peeked, so the start is still queued here and this call consumes it to
        // read request code 1003.
        assertEquals(1003, shadowOf(crop).getNextStartedActivityForResult().requestCode);
        assertEquals(Uri.fromFile(new File(crop.getFilesDir(), "crop_photo")), toEraser.getData());

        // Erase a band across the middle.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, toEraser).setup().get();
        assertEquals(200, EraserActivity.originalBitmap.getWidth());
        assertEquals(200, EraserActivity.originalBitmap.getHeight());
        // The band runs along the image's middle row, at half its height.
        swipeAcrossMiddle(eraser.findViewById(R.id.main_img));

        // Refine the edges, then save.
        eraser.findViewById(R.id.eraser_refine).performClick();
        Intent toRefine = shadowOf(eraser).getNextStartedActivity();
        AdvanceEditActivity refine = Robolectric.buildActivity(AdvanceEditActivity.class, toRefine).setup().get();
        // Kept so the wait below can detect, by identity, when refining has put a new bitmap in
        // its place.
        Bitmap cutOut = AdvanceEditActivity.currentBitmap;
        slideTo(refine, 3);
        waitFor(() -> AdvanceEditActivity.currentBitmap != cutOut);
        refine.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refine.isFinishing());
        // The result intent carries the path of the saved cut-out.
        Intent saved = shadowOf(refine).getResultIntent();

        // The path goes back through the eraser and the crop screen to the home screen.
        shadowOf(eraser).receiveResult(toRefine, Activity.RESULT_OK, saved);
        assertTrue(eraser.isFinishing());
        shadowOf(crop).receiveResult(toEraser, Activity.RESULT_OK, shadowOf(eraser).getResultIntent());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File png = new File(shadowOf(crop).getResultIntent().getStringExtra("image_path"));

        // Saved where the paste screen lists cut-outs, with the band transparent.
        assertEquals(AppStorage.outputDir, png.getParentFile());
        assertTrue(png.getName().contains("_Cut_"));
        Bitmap result = decode(png.getPath());
        assertEquals(200, result.getWidth());
        // (100,100) lies on the band and (5,100) near the left edge where the swipe began, so both
        // are clear; (100,40), above the band, stays opaque.
        assertEquals(0, Color.alpha(result.getPixel(100, 100)));
        assertEquals(0, Color.alpha(result.getPixel(5, 100)));
        assertEquals(255, Color.alpha(result.getPixel(100, 40)));
    }

    @Test
    public void cameraPhotoReachesTheCrop() throws Exception {
        // Camera rather than storage read, since this path shoots a new photo.
        MainActivity home = home(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity homeShadow = shadowOf(home);
        home.findViewById(R.id.btnCamera).performClick();
        Intent shoot = homeShadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content scheme means the camera is handed a provider Uri, not a raw file path.
        assertEquals("content", output.getScheme());
        // The camera writes through the Uri it was given.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            photo(120, 160).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent, since the camera's output is already in the EXTRA_OUTPUT Uri.
        homeShadow.receiveResult(shoot, Activity.RESULT_OK, null);

        Intent toCrop = homeShadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(output, toCrop.getData());
        CropImageView cropView = loadedCrop(toCrop).findViewById(R.id.img);
        // With no ratio chosen the crop keeps the whole photo, so its full 160-pixel height shows
        // that the camera file was read.
        assertEquals(160, cropView.getCroppedImage().getHeight());
    }

    @Test
    public void ratiosShapeTheCropAndOriginalFollowsTheExifTurn() throws Exception {
        // A 300x200 photo tagged as turned 90 degrees shows as 200x300, and comes through a
        // content Uri, as the camera's does.
        File file = new File(context.getCacheDir(), "camera_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(300, 200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The photo is reached through the app's provider authority, as the camera Uri is, rather
        // than as a file.
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".provider/cache/camera_photo.jpg");
        CropActivity crop = loadedCrop(new Intent().setData(uri));
        CropImageView cropView = crop.findViewById(R.id.img);

        crop.findViewById(R.id.tv16_9).performClick();
        // The EXIF turn makes the image 200x300; 16:9 at full width gives 200 * 9 / 16 = 112.5,
        // rounded to 113.
        assertSize(200, 113, cropView.getCroppedImage());
        crop.findViewById(R.id.tv235_1).performClick();
        // 2.35:1 at width 200 gives 200 / 2.35, about 85.1, so 85.
        assertSize(200, 85, cropView.getCroppedImage());
        crop.findViewById(R.id.tvOriginal).performClick();
        // Original gives back the whole turned image, 200x300, not the file's 300x200, so the EXIF
        // turn was applied.
        assertSize(200, 300, cropView.getCroppedImage());
    }

    @Test
    public void failedCropStaysOnTheCropScreenAndCancelledEraseClosesIt() throws Exception {
        CropActivity crop = loadedCrop(new Intent().setData(Uri.fromFile(writePhoto(150, 150))));
        // A folder in the crop file's place makes the write fail.
        assertTrue(new File(crop.getFilesDir(), "crop_photo").mkdirs());
        shadowOf(crop).clickMenuItem(R.id.crop);
        // A fixed 20 rounds of about 20 ms instead of waitFor, since the test asserts that no
        // start ever happens.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // null means the crop screen started nothing after the failed write.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing());

        // Once it works, backing out of the eraser closes the crop screen too.
        assertTrue(new File(crop.getFilesDir(), "crop_photo").delete());
        shadowOf(crop).clickMenuItem(R.id.crop);
        // A cancelled result from the eraser is enough to make the crop screen finish.
        shadowOf(crop).receiveResult(waitForStart(crop), Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void eraserClearsUnderTheFingerAndSavesTheCutOut() throws Exception {
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class,
                new Intent().setData(Uri.fromFile(writePhoto(100, 100)))).setup().get();
        swipeAcrossMiddle(eraser.findViewById(R.id.main_img));
        // The photo as loaded stays whole for refine edges.
        assertEquals(255, Color.alpha(EraserActivity.originalBitmap.getPixel(50, 50)));

        // Saving from the eraser directly skips the refine screen.
        eraser.findViewById(R.id.eraser_save).performClick();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Bitmap saved = decode(shadowOf(eraser).getResultIntent().getStringExtra("image_path"));
        // (50,50) lies on the swiped middle row and is clear; (50,10), well above it, is kept.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(255, Color.alpha(saved.getPixel(50, 10)));

        // Back leaves without a result.
        EraserActivity again = Robolectric.buildActivity(EraserActivity.class,
                new Intent().setData(Uri.fromFile(writePhoto(100, 100)))).setup().get();
        // Back, unlike save, ends with RESULT_CANCELED and no result path.
        again.findViewById(R.id.eraser_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void refineBlursTheEdgeAndZeroRestoresTheCutOut() throws Exception {
        // An opaque photo whose cut-out has its right half erased.
        EraserActivity.originalBitmap = photo(100, 100);
        // A mutable ARGB copy, so clearing it leaves the original opaque.
        Bitmap cutOut = EraserActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR mode sets alpha to zero for x from 50 to 100, the right half.
        new Canvas(cutOut).drawRect(50, 0, 100, 100, clear);
        // The cut-out is handed over as the eraser would, so refine is built without an intent.
        BitmapHolder.getInstance().setBitmap(cutOut);
        AdvanceEditActivity refine = Robolectric.buildActivity(AdvanceEditActivity.class).setup().get();

        slideTo(refine, 6);
        waitFor(() -> AdvanceEditActivity.currentBitmap != cutOut);
        Bitmap refined = AdvanceEditActivity.currentBitmap;
        // x = 48 is two pixels inside the kept half, so the blur should leave it partly
        // transparent.
        int edge = Color.alpha(refined.getPixel(48, 50));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 255);
        // x = 20 is far from the edge and stays fully opaque; x = 80 is deep in the erased half
        // and stays clear.
        assertEquals(255, Color.alpha(refined.getPixel(20, 50)));
        assertEquals(0, Color.alpha(refined.getPixel(80, 50)));
        // The kept part is the original's colour again.
        assertEquals(EraserActivity.originalBitmap.getPixel(20, 50), refined.getPixel(20, 50));

        slideTo(refine, 0);
        // Identity, not equality: radius 0 must give back the very bitmap it was handed.
        assertTrue(AdvanceEditActivity.currentBitmap == cutOut);

        refine.findViewById(R.id.txt_back).performClick();
        assertTrue(refine.isFinishing());
        // Back leaves no result intent, so nothing is saved.
        assertNull(shadowOf(refine).getResultIntent());
    }

    @Test
    public void angleBetweenIsInDegrees() {
        // (2,0) and (0,3) are perpendicular, so the answer is 90 whatever their lengths; radians
        // would give about 1.571.
        assertEquals(90f, Vector2D.angleBetween(new Vector2D(2, 0), new Vector2D(0, 3)), 0.001f);
    }

    /** FileProvider keeps its roots in a static cache, which would outlive each test's folders. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Returns whatever BitmapFactory decodes, which is null if the file is no image; the stream is
     * always closed.
     */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Permissions are granted after setup; the buttons check them only when clicked.
     */
    private static MainActivity home(String... granted) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).grantPermissions(granted);
        return home;
    }

    /** The crop screen once its photo is loaded. */
    private static CropActivity loadedCrop(Intent intent) throws InterruptedException {
        // getCroppedImage stays null until the photo has loaded, so waiting on it returns a ready
        // screen.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.img);
        waitFor(() -> cropView.getCroppedImage() != null);
        return crop;
    }

    /**
     * Width is checked first, so a failure names the first wrong dimension.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    /** An opaque photo: a colour ramp, so that crops and re-cuts can be told apart. */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises with x and green with y, by integer division: at width 100, x = 50
                // gives red 50 * 255 / 100 = 127. Blue is fixed at 128 and alpha at 255.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
            }
        }
        return bitmap;
    }

    /** The photo as a JPEG, as the camera and the crop screen write it: no alpha channel. */
    private File writePhoto(int width, int height) throws Exception {
        // createTempFile gives each photo a unique name in the cache folder, so tests do not
        // overwrite each other's photos.
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG holds no alpha, so every pixel of the loaded photo starts fully opaque.
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A finger drawn across the view's middle, from edge to edge. */
    private static void swipeAcrossMiddle(View view) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        // Moves every 20 pixels from x = 20 up to the width; for width 100 that is 20, 40, 60, 80,
        // 100, all with the same event time.
        for (int x = 20; x <= view.getWidth(); x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /** The seek bar let go at the given radius. */
    private static void slideTo(Activity refine, int progress) {
        SeekBar seekBar = refine.findViewById(R.id.seekbar);
        seekBar.setProgress(progress);
        // setProgress alone does not report a let-go, so the listener's onStopTrackingTouch is
        // called by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Peek leaves the start queued, so callers can still take it with getNextStartedActivity
        // or getNextStartedActivityForResult.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }
}
