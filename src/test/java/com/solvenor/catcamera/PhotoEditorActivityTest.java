package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private PhotoEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        PreferenceStore.getInstance().init(app);
        server = new ContentServer(0, new File("stubs/content"));
        String base = server.baseUrl();
        AppSettings.setFilterJson("[{\"name\":\"Sepia\",\"nameBitmap\":\"lut_sepia.png\",\"thumbnail\":\"" + base
                + "filters/sepia_thumb.png\",\"full\":\"" + base + "filters/lut_sepia.png\"}]");
        AppSettings.setOverlayJson("[{\"name\":\"overlay_red.png\",\"thumb\":\"" + base + "overlays/overlay_red.png\",\"full\":\""
                + base + "overlays/overlay_red.png\"},{\"name\":\"gone.png\",\"thumb\":\"\",\"full\":\"" + base + "overlays/gone.png\"}]");
        AppSettings.setStickerJson("");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A 200x100 photo, left half red and right half blue. */
    private String makePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Object field(String name) {
        try {
            java.lang.reflect.Field field = PhotoEditorActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks row position of the panel's list once it has that many rows, laid out. */
    private void clickRow(int listId, int position) throws InterruptedException {
        RecyclerView list = editor.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(R.id.img) != null ? row.findViewById(R.id.img) : row;
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openEditor(String path) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnPhotoEditor).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("type", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(path));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        Intent open = shadowOf(home).getNextStartedActivity();
        editor = Robolectric.buildActivity(PhotoEditorActivity.class, open).setup().get();
        waitFor(() -> field("backupBitmap") != null);
    }

    private void drag(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.1f, y, 0));
        for (int i = 2; i <= 9; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() * 0.9f, y, 0));
    }

    private static void assertColor(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d < 40);
    }

    @Test
    public void editsAPhotoFromHomeAndSharesTheSavedFile() throws Exception {
        openEditor(makePhoto());

        // Filter: "Mono" (row 5 of the built-ins), applied.
        click(R.id.itemFilter);
        clickRow(R.id.recyclerViewFilters, 5);
        click(R.id.imgRight);

        // Overlay: row 1 is the first overlay of the catalogue, downloaded, at half alpha.
        click(R.id.itemOverlay);
        clickRow(R.id.recyclerViewOverlay, 1);
        waitFor(() -> new File(app.getFilesDir(), "overlay_red.png").exists() && Boolean.TRUE.equals(field("overlaySelected")));
        click(R.id.imgRight);

        // Crop to 1:1, then flip left to right.
        click(R.id.itemTransform);
        click(R.id.itemCrop);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        RecyclerView ratios = cropper.findViewById(R.id.rvRatio);
        waitFor(() -> ratios.findViewHolderForAdapterPosition(1) != null);
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        cropper.findViewById(R.id.imgApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> ((Bitmap) field("backupBitmap")).getWidth() == ((Bitmap) field("backupBitmap")).getHeight());
        click(R.id.itemFlipHor);
        click(R.id.imgRight);

        // A sticker from the assets, a text, and a brush stroke across the top.
        click(R.id.itemSticker);
        clickRow(R.id.recyclerViewSticker, 0);
        click(R.id.imgRight);
        click(R.id.itemText);
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        click(R.id.imgRight);
        click(R.id.itemBrush);
        View drawing = editor.findViewById(R.id.drawing_view);
        drag(drawing, drawing.getHeight() * 0.1f);
        click(R.id.imgRight);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(editor).clickMenuItem(R.id.itemSave);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getStringExtra("image_path")));
        assertNotNull(saved);
        int w = saved.getWidth();
        int h = saved.getHeight();
        saved.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/photo-editor-saved.png"));
        assertEquals(w, h, 2);
        // Grey (mono) under a half red overlay; flipped, so the photo's blue half is on the left.
        assertColor(Color.rgb(142, 15, 15), saved.getPixel(w / 10, h * 9 / 10));
        assertColor(Color.rgb(166, 38, 38), saved.getPixel(w * 9 / 10, h * 9 / 10));
        // The green asset sticker covers the middle; the black stroke crosses the top.
        assertColor(Color.rgb(67, 160, 71), saved.getPixel(w * 3 / 10, h * 3 / 10));
        assertColor(Color.BLACK, saved.getPixel(w / 2, h / 10));
    }

    @Test
    public void withoutPhotosTheEditorClosesWithAnError() {
        editor = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingCatalogueFileFailsItsDownload() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemOverlay);
        clickRow(R.id.recyclerViewOverlay, 2);
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus);
        waitFor(() -> app.getString(R.string.download_failed).equals(status.getText().toString()));
        assertFalse(new File(app.getFilesDir(), "gone.png").exists());
        assertFalse(Boolean.TRUE.equals(field("overlaySelected")));
    }

    @Test
    public void aCropWithoutAPictureIsCancelled() throws Exception {
        Intent intent = new Intent(app, CropImageActivity.class).putExtra("image_path", new File(app.getCacheDir(), "none.png").getPath());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        cropper.findViewById(R.id.imgApply).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
        assertEquals(app.getString(R.string.error_when_crop_image), ShadowToast.getTextOfLatestToast());
    }
}
