/*
 * Drives the photo editor under Robolectric on a 411x891 dp screen. setUp starts a local
 * ContentServer and points the filter and overlay catalogues at it, leaving the sticker catalogue
 * empty. openEditor goes through the home screen's picker to launch PhotoEditorActivity on a
 * generated red and blue photo, waiting until its backupBitmap field is set. Tests open tool tabs,
 * click panel rows and use the bar's left button to discard and right to apply. They wait with
 * ScreenTest helpers, idle the main looper and judge results from pixels of the shown or saved
 * bitmap and from private fields read by name. Other tests check the crop, dialog, parcel and
 * back-press paths on their own.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.commom.FilterConstants;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.BrushEditorFragment;
import com.solvenor.catcamera.photoeditor.OverlayEditorFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.util.ColorPalette;
import com.raed.drawingview.DrawingView;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.catcamera.widget.DownloadDialog;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import contentserver.ContentServer;
import testsupport.ScreenTest;
import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server per test, closed in tearDown, serves the catalogue files the JSON below
     * points at.
     */
    private ContentServer server;
    private PhotoEditorActivity editor;
    /**
     * Kept so a test can recreate the same activity; editor must then be fetched again from it.
     */
    private ActivityController<PhotoEditorActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Initialised before the AppSettings calls below store the catalogues.
        PreferenceStore.getInstance().init(app);
        server = contentServer();
        String base = server.baseUrl();
        // One catalogue filter, Sepia, whose thumbnail and lookup image both come from the server;
        // the tests find it in the row just after the built-ins, at index FILTER_CONFIGS.length.
        AppSettings.setFilterJson("[{\"name\":\"Sepia\",\"nameBitmap\":\"lut_sepia.png\",\"thumbnail\":\"" + base
                + "filters/sepia_thumb.png\",\"full\":\"" + base + "filters/lut_sepia.png\"}]");
        // The tests use rows 1 and 2 of the overlay list for these two entries: overlay_red.png is
        // served, while gone.png has an empty thumbnail and a full URL the tests expect to fail.
        AppSettings.setOverlayJson("[{\"name\":\"overlay_red.png\",\"thumb\":\"" + base + "overlays/overlay_red.png\",\"full\":\""
                + base + "overlays/overlay_red.png\"},{\"name\":\"gone.png\",\"thumb\":\"\",\"full\":\"" + base + "overlays/gone.png\"}]");
        // An empty sticker catalogue leaves the sticker panel with only the stickers from the
        // app's assets.
        AppSettings.setStickerJson("");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A 200x100 photo, left half red and right half blue. */
    private String makePhoto() throws Exception {
        // Always the same cache file, so a second call overwrites the first photo with an
        // identical one.
        return save(halves(200, 100, Color.RED, Color.BLUE), new File(app.getCacheDir(), "photo.png"));
    }

    private Object field(String name) {
        return ScreenTest.field(editor, name);
    }

    private void click(int id) {
        ScreenTest.click(editor, id);
    }

    /** Clicks row position of the panel's list once it has that many rows, laid out. */
    private void clickRow(int listId, int position) throws InterruptedException {
        clickRow((RecyclerView) editor.findViewById(listId), position);
    }

    /**
     * Waits in three stages: an adapter with more than position rows (position 5 needs 6), then a
     * bound holder after the scroll, then the click.
     */
    private void clickRow(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the holder is null until a later pass binds
        // it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Clicks the row's img child when it has one, else the row itself.
        View target = row.findViewById(R.id.img) != null ? row.findViewById(R.id.img) : row;
        target.performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openEditor(String path) throws InterruptedException {
        // Goes through the real home button and picker handshake instead of building the editor
        // intent directly, so the test also covers that path.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnPhotoEditor).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("type", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(path));
        // Answers the picker with one Image under the "images" extra, which the home screen is
        // expected to turn into the editor's start intent.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        Intent open = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(PhotoEditorActivity.class, open).setup();
        editor = controller.get();
        // The photo loads asynchronously; tests that read pixels or fields need backupBitmap set
        // first.
        waitFor(() -> field("backupBitmap") != null);
    }

    private void drag(View view, float y) {
        // A horizontal stroke at height y from 10% to 90% of the view's width.
        swipe(view, view.getWidth() * 0.1f, y, view.getWidth() * 0.9f, y);
    }

    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        // Sends a down event, eight evenly spaced moves 10 ms apart and an up at 100 ms; for x0 =
        // 0 and x1 = 80 the moves land at x = 10, 20 … 80.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // A second of main-looper time lets touch timeouts and posted work finish before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs every tool in one session and checks the saved file, so each step builds on the bitmap
     * the previous step applied.
     */
    @Test
    public void editsAPhotoFromHomeAndSharesTheSavedFile() throws Exception {
        openEditor(makePhoto());

        // Filter: "Mono" (row 5 of the built-ins), applied.
        click(R.id.itemFilter);
        // The bar's two squares carry their words.
        for (int word : new int[] {R.string.discard, R.string.apply}) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the word, ignoring case;
            // get(0) throws if the bar has no such view.
            editor.findViewById(R.id.bottomDetailBar).findViewsWithText(found, app.getString(word), View.FIND_VIEWS_WITH_TEXT);
            assertTrue(found.get(0).isShown());
        }
        clickRow(R.id.recyclerViewFilters, 5);
        click(R.id.imgRight);

        // Overlay: row 1 is the first overlay of the catalogue, downloaded, at half alpha.
        click(R.id.itemOverlay);
        clickRow(R.id.recyclerViewOverlay, 1);
        // Waits both for the downloaded file and for the editor to mark the overlay selected,
        // since applying earlier would apply nothing.
        waitFor(() -> new File(app.getFilesDir(), "overlay_red.png").exists() && Boolean.TRUE.equals(field("overlaySelected")));
        click(R.id.imgRight);

        // Crop to 1:1, then flip left to right.
        click(R.id.itemTransform);
        click(R.id.itemCrop);
        // The crop button starts CropImageActivity; the test builds that activity from the
        // recorded intent and hands its result back itself.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        RecyclerView ratios = cropper.findViewById(R.id.rvRatio);
        waitFor(() -> ratios.findViewHolderForAdapterPosition(1) != null);
        // Clicks are held back until the cropper's window no longer carries FLAG_NOT_TOUCHABLE.
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        cropper.findViewById(R.id.imgApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Delivers the cropper's result intent to the editor as the system would on its return.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // A 1:1 crop is done once the working bitmap is square.
        waitFor(() -> ((Bitmap) field("backupBitmap")).getWidth() == ((Bitmap) field("backupBitmap")).getHeight());
        click(R.id.itemFlipHor);
        click(R.id.imgRight);

        // A sticker from the assets, a text, and a brush stroke across the top.
        click(R.id.itemSticker);
        clickRow(R.id.recyclerViewSticker, 0);
        waitFor(() -> ((StickerView) editor.findViewById(R.id.stickerView)).getCurrentSticker() != null);
        click(R.id.imgRight);
        click(R.id.itemText);
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        click(R.id.imgRight);
        click(R.id.itemBrush);
        // The colour chosen through the palette is the one the stroke is expected to have in the
        // saved picture.
        int colour = pickColour(R.id.imgPalette);
        View drawing = editor.findViewById(R.id.drawing_view);
        // A stroke at a tenth of the height crosses the middle column; the check at (w/2, h/10) of
        // the saved picture depends on it.
        drag(drawing, drawing.getHeight() * 0.1f);
        click(R.id.imgRight);
        // Real time lets off-main-thread work from the final apply finish before the looper is
        // drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // ScreenTest's save-and-share helper returns the saved picture as a bitmap.
        Bitmap saved = saveAndShare(editor, "photo-editor-saved.png");
        int w = saved.getWidth();
        int h = saved.getHeight();
        // Square to within 2 px, allowing rounding in the crop and save.
        assertEquals(w, h, 2);
        // Grey (mono) under a half red overlay; flipped, so the photo's blue half is on the left.
        assertColor(Color.rgb(142, 15, 15), saved.getPixel(w / 10, h * 9 / 10));
        assertColor(Color.rgb(166, 38, 38), saved.getPixel(w * 9 / 10, h * 9 / 10));
        // The green asset sticker covers the middle; the stroke in the chosen colour crosses the top.
        assertColor(Color.rgb(67, 160, 71), saved.getPixel(w * 3 / 10, h * 3 / 10));
        assertColor(colour, saved.getPixel(w / 2, h / 10));
    }

    /**
     * Started with no intent extras, the editor has no photo, so it finishes at once and shows the
     * error toast.
     */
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
        // The download dialog is the latest shown; its status view is polled until it reads the
        // failure text.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus);
        waitFor(() -> app.getString(R.string.download_failed).equals(status.getText().toString()));
        assertFalse(new File(app.getFilesDir(), "gone.png").exists());
        assertFalse(Boolean.TRUE.equals(field("overlaySelected")));
    }

    /**
     * Selects an overlay, discards the panel, then reopens it and applies without choosing; the
     * discarded choice must not come back.
     */
    @Test
    public void aDiscardedOverlayIsNotAppliedWhenThePanelIsReopened() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemOverlay);
        clickRow(R.id.recyclerViewOverlay, 1);
        waitFor(() -> Boolean.TRUE.equals(field("overlaySelected")));
        click(R.id.imgLeft);
        click(R.id.itemOverlay);
        click(R.id.imgRight);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.imgOverlay).getVisibility());
        assertEquals(false, field("overlayApplied"));
    }

    /**
     * Robolectric runs the test on the main looper thread, so the list should record exactly one
     * addAll from this thread.
     */
    @Test
    public void theOverlayListIsFilledOnTheMainThread() throws Exception {
        openEditor(makePhoto());
        List<Thread> writers = new Vector<>();
        Field overlays = OverlayEditorFragment.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        // Only addAll is recorded; Vector makes the record safe to add to from any thread.
        overlays.set(field("overlayToolFragment"), new ArrayList<Overlay>() {
            @Override
            public boolean addAll(Collection<? extends Overlay> c) {
                writers.add(Thread.currentThread());
                return super.addAll(c);
            }
        });
        click(R.id.itemOverlay);
        row(editor.findViewById(R.id.recyclerViewOverlay), 2);
        assertEquals(Collections.singletonList(Thread.currentThread()), writers);
    }

    @Test
    public void theDownloadDialogStaysUntilTheDownloadEnds() {
        // AboutActivity only hosts the dialog here.
        DownloadDialog dialog = new DownloadDialog(Robolectric.buildActivity(AboutActivity.class).setup().get());
        // The second download reuses the dialog, as the editor does.
        for (int i = 0; i < 2; i++) {
            dialog.show();
            dialog.showDownloading();
            View ok = dialog.findViewById(R.id.btnOk);
            // While the download runs, neither a tap on OK nor back closes the dialog.
            ScreenTest.tap(ok, 10, 10);
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            // Once the download succeeds, the same tap on OK dismisses it; the second loop pass
            // shows the reused dialog again and must behave the same way.
            dialog.showDownloadSuccess();
            ScreenTest.tap(ok, 10, 10);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aCropWithoutAPictureIsCancelled() throws Exception {
        // Points at a file that is never created, so the cropper has nothing to load.
        Intent intent = new Intent(app, CropImageActivity.class).putExtra("image_path", new File(app.getCacheDir(), "none.png").getPath());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        cropper.findViewById(R.id.imgApply).performClick();
        // Applying with no picture cancels, finishes and shows the crop error toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
        assertEquals(app.getString(R.string.error_when_crop_image), ShadowToast.getTextOfLatestToast());
    }

    /** The picture the editor shows. */
    private Bitmap shown() {
        return picture(editor.findViewById(R.id.photoView));
    }

    private static Bitmap picture(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Null when the view shows no drawable or one that isn't a BitmapDrawable, such as a plain
        // colour.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private boolean shows(int colour, float x, float y) {
        Bitmap b = shown();
        // x and y are fractions of the size: 0.25 of a 200-pixel width is column 50. Missing
        // bitmaps count as not shown.
        return b != null && near(colour, b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y)));
    }

    private static void tap(View view, float x, float y) {
        // A zero-length swipe: down, eight moves and an up at the same point over 100 ms. The
        // two-argument ScreenTest.tap is called by its full name where that variant is wanted.
        swipe(view, x, y, x, y);
    }

    private int pickColour(int buttonId) {
        return ScreenTest.pickColour(editor, buttonId);
    }

    /** The box around all that is drawn, or null when nothing is. */
    private static Rect inkBox(Bitmap b) {
        // Every pixel with nonzero alpha widens the box. right and bottom are the last drawn pixel
        // itself, so one pixel at (3, 4) gives Rect(3, 4, 3, 4), width 0.
        Rect box = null;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) == 0) continue;
                if (box == null) box = new Rect(x, y, x, y);
                box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
            }
        }
        return box;
    }

    /** Pixels of a that b does not show mirrored left to right. */
    private static int unmirrored(Bitmap a, Bitmap b) {
        // Counts pixels whose alpha differs by more than 128 from b's pixel in the mirrored
        // column; with width 100, column 0 is compared with 99. b must be at least as large as a.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                n += Math.abs(Color.alpha(a.getPixel(x, y)) - Color.alpha(b.getPixel(a.getWidth() - 1 - x, y))) > 128 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The catalogue's Sepia sits just after the built-in filters, so tapping it starts the
     * download of its lookup image before the filter shows.
     */
    @Test
    public void aCatalogueFilterIsDownloadedThenSetByTheSliderOrDiscarded() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemFilter);
        clickRow(R.id.recyclerViewFilters, FilterConstants.FILTER_CONFIGS.length);
        // Sepia tones of red and blue: (.393, .349, .272) and (.189, .168, .131) of 255.
        waitFor(() -> new File(app.getFilesDir(), "lut_sepia.png").exists() && shows(Color.rgb(100, 89, 69), 0.25f, 0.5f)
                && shows(Color.rgb(48, 43, 33), 0.75f, 0.5f));
        // (50, 50) lies in the middle of the red half.
        int sepia = shown().getPixel(50, 50);
        ((SeekBar) editor.findViewById(R.id.seekBarIntensity)).setProgress(50);
        // At half intensity each channel is expected halfway between red (255, 0, 0) and sepia;
        // with sepia (100, 89, 69) that is (177, 44, 34).
        int half = Color.rgb((255 + Color.red(sepia)) / 2, Color.green(sepia) / 2, Color.blue(sepia) / 2);
        waitFor(() -> shows(half, 0.25f, 0.5f));
        // Discarding restores the unfiltered halves.
        click(R.id.imgLeft);
        waitFor(() -> shows(Color.RED, 0.25f, 0.5f) && shows(Color.BLUE, 0.75f, 0.5f));
    }

    /** Taps row position of the list right after a data change, before the list is laid out again. */
    private void tapAfterChange(RecyclerView list, int position) throws InterruptedException {
        // After notifyDataSetChanged and before the next layout, RecyclerView reports no adapter
        // position for bound holders, so a click handler that reads it gets NO_POSITION.
        View row = row(list, position);
        list.getAdapter().notifyDataSetChanged();
        (row.findViewById(R.id.img) != null ? row.findViewById(R.id.img) : row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each panel gets a tap that lands in that window; filter row 5, overlay row 1 and brush row 3
     * must not take effect, and the font row tap must not throw.
     */
    @Test
    public void rowsTappedBeforeTheirListIsLaidOutAgainAreIgnored() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemFilter);
        tapAfterChange(editor.findViewById(R.id.recyclerViewFilters), 5);
        assertTrue(shows(Color.RED, 0.25f, 0.5f));
        click(R.id.imgLeft);
        click(R.id.itemOverlay);
        tapAfterChange(editor.findViewById(R.id.recyclerViewOverlay), 1);
        assertEquals(false, field("overlaySelected"));
        click(R.id.imgLeft);
        click(R.id.itemBrush);
        // Brush row 2 is chosen properly first, so after the ignored tap on row 3 the selected
        // brush should still be 2.
        clickRow(R.id.rvBrush, 2);
        tapAfterChange(editor.findViewById(R.id.rvBrush), 3);
        assertEquals(2, ((DrawingView) editor.findViewById(R.id.drawing_view)).getBrushSettings().getSelectedBrush());
        click(R.id.imgLeft);
        click(R.id.itemText);
        click(R.id.imgFont);
        tapAfterChange(ShadowDialog.getLatestDialog().findViewById(R.id.rvFonts), 0);
    }

    /**
     * Simulates a recycled holder: first bound to Sepia, whose thumbnail loads from the server,
     * then at once to row 0.
     */
    @Test
    public void aFilterRowRecycledWhileItsThumbnailLoadsKeepsItsNewPicture() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemFilter);
        RecyclerView list = editor.findViewById(R.id.recyclerViewFilters);
        row(list, 0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Bound to the catalogue's Sepia, whose thumbnail comes from the server, then to row 0.
        adapter.bindViewHolder(holder, FilterConstants.FILTER_CONFIGS.length);
        // After 1.5 s of real time the late thumbnail has had time to arrive; the row must still
        // show row 0's own bitmap object.
        adapter.bindViewHolder(holder, 0);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(((FilterAdapter) adapter).getItem(0).getBitmap(), picture(holder.itemView.findViewById(R.id.imgFilterView)));
    }

    @Test
    public void theTextPanelStylesItsSticker() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemText);
        TextSticker text = (TextSticker) ((StickerView) editor.findViewById(R.id.stickerView)).getCurrentSticker();
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        assertEquals("Hello", text.getText());
        // The text drawable's width before the font change; a different font should change it.
        int width = text.getDrawable().getBounds().width();
        click(R.id.imgFont);
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        clickRow((RecyclerView) fonts.findViewById(R.id.rvFonts), 0);
        // The font only applies once the dialog's positive button is pressed.
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(width, text.getDrawable().getBounds().width());
        click(R.id.imgBold);
        click(R.id.imgItalic);
        click(R.id.imgUnderline);
        click(R.id.imgStrikeThrough);
        // Bold, underline and strike-through are paint flags, while italic is checked through the
        // typeface style.
        int styles = Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
        assertEquals(styles, text.getPaintFlags() & styles);
        assertEquals(Typeface.ITALIC, text.getTypefaceStyle());
        click(R.id.imgAlignRight);
        // ALIGN_OPPOSITE is the right side for left-to-right text.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getTextAlign());
        assertEquals(pickColour(R.id.imgTextColor), text.getTextColor());
        assertEquals(pickColour(R.id.imgBgColor), text.getBackgroundColor());
    }

    @Test
    public void theTextPanelKeepsItsStylesWhenTheScreenIsRecreated() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemText);
        click(R.id.imgBold);
        // recreate destroys the instance, so editor must be fetched again; the old reference would
        // point at the destroyed activity.
        controller.recreate();
        editor = controller.get();
        click(R.id.imgBold);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), ((ImageView) editor.findViewById(R.id.imgBold)).getColorFilter());
    }

    @Test
    public void aTextInfoKeepsItsAlignmentThroughAParcel() {
        TextInfo info = new TextInfo();
        info.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading; otherwise reading would start after the written
        // data.
        parcel.setDataPosition(0);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, TextInfo.CREATOR.createFromParcel(parcel).getAlignment());
    }

    @Test
    public void rotateTurnsThePhotoAQuarterClockwise() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemTransform);
        click(R.id.itemRotate);
        click(R.id.imgRight);
        // Clockwise, the 200x100 photo becomes 100x200 with its left (red) half on top.
        waitFor(() -> shown().getHeight() > shown().getWidth() && shows(Color.RED, 0.5f, 0.25f) && shows(Color.BLUE, 0.5f, 0.75f));
        Bitmap applied = (Bitmap) field("originalBitmap");
        // The applied bitmap is twice as tall as wide, as 100x200 is.
        assertEquals(applied.getWidth() * 2, applied.getHeight());
    }

    @Test
    public void stickerHandlesFlipZoomEditAndDelete() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemText);
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        click(R.id.imgRight);
        View stickers = editor.findViewById(R.id.stickerView);
        // Tapping the text sticker selects it so its corner handles are drawn.
        tap(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        Bitmap before = render(stickers);
        Rect box = inkBox(before);
        // The handles sit on the corners, inside the drawn box by their radius: flip right top,
        // zoom right bottom, edit left bottom, delete left top.
        float r = 14 * app.getResources().getDisplayMetrics().density;

        // r is 14 dp in pixels, so at density 2 the handle centres sit 28 px inside each corner.
        tap(stickers, box.right - r, box.top + r);
        // A flip should leave under a tenth of the mismatch the unflipped sticker has against its
        // own mirror image.
        assertTrue(unmirrored(before, render(stickers)) * 10 < unmirrored(before, before));

        // Zoom: the handle drawn outwards along the diagonal.
        swipe(stickers, box.right - r, box.bottom - r, box.right + r, box.bottom - r + (box.height() - 2 * r) / (box.width() - 2 * r) * 2 * r);
        // The swipe above drags the zoom handle 2r to the right and down by the same slope as the
        // box between handle centres; for a 200x100 inner box and r = 28 it moves 56 right and 28
        // down.
        Rect zoomed = inkBox(render(stickers));
        assertTrue(zoomed.width() > box.width() * 1.2f);

        tap(stickers, zoomed.left + r, zoomed.bottom - r);
        // The edit handle reopens the text tool.
        assertEquals(ToolType.TEXT_TYPE, field("currentToolType"));

        tap(stickers, zoomed.left + r, zoomed.top + r);
        // The delete handle removes the only sticker, leaving nothing drawn and no tool open.
        assertNull(inkBox(render(stickers)));
        assertNull(field("currentToolType"));
    }

    /**
     * Double-tapping a sticker while the transform panel is open must not switch to another tool.
     */
    @Test
    public void aDoubleTappedStickerLeavesAnOpenToolOpen() throws Exception {
        openEditor(makePhoto());
        View stickers = editor.findViewById(R.id.stickerView);
        click(R.id.itemText);
        click(R.id.imgRight);
        click(R.id.itemTransform);
        for (int i = 0; i < 2; i++) {
            ScreenTest.tap(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        }
        assertEquals(ToolType.TRANSFORM_TYPE, field("currentToolType"));
    }

    /**
     * The brush panel is hosted by AboutActivity, which doesn't implement the editor's callbacks;
     * changing the stroke size and opening the palette must not close the screen.
     */
    @Test
    public void theBrushPanelWorksInAScreenWithoutItsListener() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BrushEditorFragment.newInstance()).commitNow();
        ((SeekBar) about.findViewById(R.id.seekbarStrokeSize)).setProgress(30);
        about.findViewById(R.id.imgPalette).performClick();
        assertFalse(about.isFinishing());
    }

    @Test
    public void theRatioPanelShapesTheCanvasAndMarksTheRatioWhenReopened() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemFit);
        click(R.id.tvRatio);
        click(R.id.tv4_3);
        View canvas = editor.findViewById(R.id.clContent);
        // 4:3 means width × 3 equals height × 4 within 4; 400x300 gives 1,200 on both sides.
        assertEquals(canvas.getLayoutParams().width * 3, canvas.getLayoutParams().height * 4, 4);
        click(R.id.imgRight);
        click(R.id.tvBackground);
        click(R.id.imgRight);
        click(R.id.tvRatio);
        int red = app.getResources().getColor(android.R.color.holo_red_light);
        // On reopening, the chosen ratio's label is marked in holo_red_light.
        assertEquals(red, ((TextView) editor.findViewById(R.id.tv4_3)).getCurrentTextColor());
    }

    private static int pixel(ImageView view, int x, int y) {
        return picture(view).getPixel(x, y);
    }

    @Test
    public void theBackgroundPanelTakesPicturesColoursAndAGalleryPhotoAtTheChosenBlur() throws Exception {
        // A one-entry background catalogue served by the test server.
        String pink = server.baseUrl() + "backgrounds/bg_pink.png";
        AppSettings.setBackgroundJson("[{\"name\":\"bg_pink.png\",\"thumb\":\"" + pink + "\",\"full\":\"" + pink + "\"}]");
        openEditor(makePhoto());
        click(R.id.itemFit);
        click(R.id.tvBackground);
        ImageView background = editor.findViewById(R.id.imgBackground);
        clickRow(R.id.recyclerImages, 0);
        // The expected colour is read from the same stub file the server sends, resolved against
        // the working directory.
        int pinkColour = BitmapFactory.decodeFile("stubs/content/backgrounds/bg_pink.png").getPixel(32, 32);
        waitFor(() -> new File(app.getFilesDir(), "bg_pink.png").exists() && near(pinkColour, pixel(background, 32, 32)));

        // Picking palette colour 2 replaces the picture with a ColorDrawable in that palette
        // colour.
        clickRow(R.id.recyclerColors, 2);
        assertNull(picture(background));
        assertEquals(Color.parseColor(ColorPalette.getColors().get(2)), ((ColorDrawable) background.getBackground()).getColor());
        int colour = pickColour(R.id.imgColorIcon);
        // The background is opaque whatever alpha the picked colour has: 0x00336699 would become
        // 0xFF336699.
        assertEquals(colour | 0xFF000000, ((ColorDrawable) background.getBackground()).getColor());

        // The gallery button opens the same picker as the home screen, with type 1, and is
        // answered with a fresh photo.
        click(R.id.imgImageIcon);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("type", 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(makePhoto()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // Blurred at the default strength the halves run into each other; at none they stay apart.
        SeekBar blur = editor.findViewById(R.id.seekBarOneBlur);
        // Columns 95 and 104 sit on either side of the photo's split at 100; at the default blur,
        // column 95 isn't pure red. Waiting until the seek bar has a width makes the swipe below
        // land on it.
        waitFor(() -> picture(background) != null && !near(Color.RED, pixel(background, 95, 50)) && blur.getWidth() > 0);
        // Dragging from 90% of the bar to its left end sets the blur to none.
        swipe(blur, blur.getWidth() * 0.9f, blur.getHeight() / 2f, 0, blur.getHeight() / 2f);
        waitFor(() -> near(Color.RED, pixel(background, 95, 50)) && near(Color.BLUE, pixel(background, 104, 50)));
    }

    /**
     * A single back press does one thing only: it closes an unchanged panel, asks before dropping
     * a changed one, and otherwise clears temp files and finishes.
     */
    @Test
    public void backAsksBeforeDroppingPanelChangesElseClearsTempFilesAndCloses() throws Exception {
        openEditor(makePhoto());
        click(R.id.itemTransform);
        editor.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(field("currentToolType"));

        click(R.id.itemFilter);
        clickRow(R.id.recyclerViewFilters, 5);
        waitFor(() -> !shows(Color.RED, 0.25f, 0.5f));
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shows(Color.RED, 0.25f, 0.5f));
        assertNull(field("currentToolType"));

        File temp = new File(app.getCacheDir(), "temp/crop.jpg");
        // mkdirs and createNewFile each return true only when they create something, so this also
        // proves the temp file was new.
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
        editor.onBackPressed();
        // With no panel open, back removes the temp file under the cache and finishes.
        assertFalse(temp.exists());
        assertTrue(editor.isFinishing());
    }
}
