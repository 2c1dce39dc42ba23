/*
 * Robolectric tests on a fixed 411 by 891 dp screen that drive the collage editor the way a user
 * reaches it. The path runs from the home screen's collage button, through the album picker's
 * result, to a CollageActivity built from the intent home starts. setUp starts a local content
 * server and points the overlay catalogue at it; tearDown closes the server. Helper methods read
 * the editor's private fields by name, so renaming pieceBitmaps, piecePaths, puzzleLayout,
 * currentTool or pieceLoadCallback breaks these tests. Photos are solid red, green or blue, or
 * split into quarters or halves, so pixel and channel checks show which photo is drawn where.
 */
package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.solvenor.catcamera.collage.layout.FreeLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.puzzle.shape.ShapeLayout;
import com.xiaopo.flying.puzzle.shape.StarPiece;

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
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import contentserver.ContentServer;
import testsupport.ScreenTest;
import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CollageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test serves the stub overlays and backgrounds.
     */
    private ContentServer server;
    private CollageActivity collage;
    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<CollageActivity> controller;

    @Before
    public void setUp() throws Exception {
        PreferenceStore.getInstance().init(app);
        server = contentServer();
        String base = server.baseUrl();
        // The catalogue is stored before any test opens the editor; its one overlay uses the same
        // URL for the thumbnail and the full picture.
        AppSettings.setOverlayJson("[{\"name\":\"overlay_red.png\",\"thumb\":\"" + base + "overlays/overlay_red.png\",\"full\":\""
                + base + "overlays/overlay_red.png\"}]");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private String makePhoto(String name, int color) throws Exception {
        // A solid-colour 120 by 120 PNG in the cache folder; the returned path is what the picker
        // result carries.
        return save(halves(120, 120, color, color), new File(app.getCacheDir(), name + ".png"));
    }

    private Object field(String name) {
        // Reads a private field of the current editor, so openCollage must have set collage first.
        return ScreenTest.field(collage, name);
    }

    private void click(int id) {
        ScreenTest.click(collage, id);
    }

    private View row(int listId, int position) throws InterruptedException {
        return ScreenTest.row(collage.findViewById(listId), position);
    }

    /** Waits until the pieces are loaded and no filter pass runs. */
    private void waitForPieces() throws InterruptedException {
        // Both conditions are needed: the progress bar hides during a filter pass, and the bitmap
        // list must exist. Checking only one could read pieces that are stale or not yet loaded.
        waitFor(() -> collage.findViewById(R.id.progressBar).getVisibility() == View.GONE && field("pieceBitmaps") != null);
    }

    private void openCollage(String... paths) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCollage).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker must be asked with type 1, the value the collage button sends.
        assertEquals(1, pick.getIntExtra("type", 0));
        ArrayList<Image> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new Image(path));
        }
        // Home receives the picked images under "images" and then starts the editor, which is the
        // next started intent.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        controller = Robolectric.buildActivity(CollageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        collage = controller.get();
        waitForPieces();
    }

    @Test
    public void makesACollageOfThreePhotosFromHomeAndSavesIt() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN), makePhoto("blue", Color.BLUE));
        SquarePuzzleView puzzle = collage.findViewById(R.id.squarePuzzleView);

        // Layout: row 2 is one wide piece above two.
        click(R.id.itemLayout);
        View layoutRow = row(R.id.recyclerLayouts, 2);
        layoutRow.findViewById(R.id.puzzle).performClick();
        waitForPieces();
        // Three areas confirms the layout has switched for three photos.
        assertEquals(3, ((PuzzleLayout) field("puzzleLayout")).getAreaCount());
        // In these tests imgRight confirms and closes the open panel, so each tool step ends with
        // it.
        click(R.id.imgRight);

        // Border and corner.
        click(R.id.itemBorder);
        ((SeekBar) collage.findViewById(R.id.seekBarBorder)).setProgress(20);
        click(R.id.imgRight);
        click(R.id.itemCorner);
        ((SeekBar) collage.findViewById(R.id.seekBarCorner)).setProgress(15);
        click(R.id.imgRight);

        // Filter "Bright" on all pieces.
        click(R.id.itemFilter);
        // Choosing a filter starts a pass over every piece, hence the wait.
        row(R.id.recyclerEffects, 1).performClick();
        waitForPieces();
        click(R.id.imgRight);

        // Overlay: the red overlay, downloaded.
        click(R.id.itemOverlay);
        row(R.id.recyclerFilters, 0).findViewById(R.id.img).performClick();
        // The download is complete once the file appears in the files folder under its catalogue
        // name.
        waitFor(() -> new File(app.getFilesDir(), "overlay_red.png").exists());
        click(R.id.imgRight);

        // Background: the first colour of the palette, then the pink picture of the catalogue, downloaded.
        String pink = server.baseUrl() + "backgrounds/bg_pink.png";
        AppSettings.setBackgroundJson("[{\"name\":\"bg_pink.png\",\"thumb\":\"" + pink + "\",\"full\":\"" + pink + "\"}]");
        click(R.id.itemBackground);
        row(R.id.recyclerColors, 0).findViewById(R.id.img).performClick();
        row(R.id.recyclerImages, 0).findViewById(R.id.img).performClick();
        // The pink picture replaces the colour chosen just before once it has downloaded, leaving
        // a BitmapDrawable as the background.
        waitFor(() -> puzzle.getBackground() instanceof BitmapDrawable);
        // The expected pixel is read from the stub file itself, by a path relative to the working
        // folder.
        assertColor(BitmapFactory.decodeFile("stubs/content/backgrounds/bg_pink.png").getPixel(32, 32),
                ((BitmapDrawable) puzzle.getBackground()).getBitmap().getPixel(32, 32));
        click(R.id.imgRight);

        // Piece tools on the top piece: an effect ("Dark"), then a crop.
        tap(puzzle, puzzle.getWidth() * 0.2f, puzzle.getHeight() * 0.2f);
        assertEquals(0, puzzle.getHandlingPiecePosition());
        click(R.id.itemEffect);
        // Robolectric does not run the round trip, so the test builds EffectActivity from the
        // started intent and hands its result back by hand.
        Intent effectIntent = shadowOf(collage).getNextStartedActivity();
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, effectIntent).setup().get();
        RecyclerView effects = effect.findViewById(R.id.recyclerEffects);
        // Rows exist only once the adapter has bound them; position 2 is the "Dark" effect.
        waitFor(() -> effects.findViewHolderForAdapterPosition(2) != null);
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> effect.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(effect).clickMenuItem(R.id.itemSave);
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        assertEquals("@adjust brightness -0.2", shadowOf(effect).getResultIntent().getStringExtra("config_key"));
        shadowOf(collage).receiveResult(effectIntent, Activity.RESULT_OK, shadowOf(effect).getResultIntent());
        // The editor replaces piece 0's path with the result's "effect_file" as the piece reloads
        // asynchronously, so the test waits for it.
        waitFor(() -> ((ArrayList<?>) field("piecePaths")).get(0).equals(shadowOf(effect).getResultIntent().getStringExtra("effect_file")));

        click(R.id.itemCrop);
        Intent cropIntent = shadowOf(collage).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop screen blocks touches with FLAG_NOT_TOUCHABLE while it loads; once the flag is
        // cleared, Apply can be clicked.
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        cropper.findViewById(R.id.imgApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra("crop_file_path");
        // Holding the old bitmap lets the wait below spot its replacement by identity.
        Object uncropped = ((ArrayList<?>) field("pieceBitmaps")).get(0);
        shadowOf(collage).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> ((ArrayList<?>) field("piecePaths")).get(0).equals(cropped));
        waitFor(() -> ((ArrayList<?>) field("pieceBitmaps")).get(0) != uncropped);
        click(R.id.imgRight);

        // A text and a sticker from the assets.
        click(R.id.itemText);
        ((EditText) collage.findViewById(R.id.edtText)).setText("Hello");
        click(R.id.imgRight);
        click(R.id.itemSticker);
        row(R.id.recyclerSticker, 0).performClick();
        click(R.id.imgRight);

        Bitmap saved = saveAndShare(collage, "collage-saved.png");
        int w = saved.getWidth();
        int h = saved.getHeight();
        // One wide red piece on top, green and blue below.
        assertEquals(0, channel(saved.getPixel(w / 8, h / 8)));
        assertEquals(0, channel(saved.getPixel(w * 7 / 8, h / 8)));
        assertEquals(1, channel(saved.getPixel(w / 8, h * 7 / 8)));
        assertEquals(2, channel(saved.getPixel(w * 7 / 8, h * 7 / 8)));
    }

    /** A photo in four quarters: red, green above; blue, yellow below. */
    private String makeQuarters() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Example: i = 1 paints x 60 to 120, y 0 to 60, giving green at the top right; i = 3
            // paints x 60 to 120, y 60 to 120, giving yellow at the bottom right.
            canvas.drawRect(i % 2 * 60, i / 2 * 60, i % 2 * 60 + 60, i / 2 * 60 + 60, paint);
        }
        return save(bitmap, new File(app.getCacheDir(), "quarters.png"));
    }

    /** The colour the puzzle view draws at (fx, fy) of the first piece's bounds. */
    private int pieceColor(float fx, float fy) {
        SquarePuzzleView puzzle = collage.findViewById(R.id.squarePuzzleView);
        Bitmap drawn = render(puzzle);
        RectF bounds = ((PuzzleLayout) field("puzzleLayout")).getArea(0).getBounds();
        // Fractions map into piece 0's bounds in the rendered view; with left 10 and width 200, fx
        // 0.3 samples x 70.
        return drawn.getPixel((int) (bounds.left + bounds.width() * fx), (int) (bounds.top + bounds.height() * fy));
    }

    @Test
    public void theTappedPieceIsFlippedRotatedZoomedAndChangedByItsTools() throws Exception {
        openCollage(makeQuarters(), makePhoto("blue", Color.BLUE));
        SquarePuzzleView puzzle = collage.findViewById(R.id.squarePuzzleView);
        assertColor(Color.RED, pieceColor(0.3f, 0.3f));
        RectF bounds = ((PuzzleLayout) field("puzzleLayout")).getArea(0).getBounds();
        tap(puzzle, bounds.centerX(), bounds.centerY());
        // Tapping a piece selects it and switches to the piece tool set.
        assertEquals(ToolType.TOOLS_TYPE, field("currentTool"));

        click(R.id.itemFlipHor);
        // Worked through: a horizontal flip gives green and red over yellow and blue, a vertical
        // flip then puts yellow and blue on top, and rotating right brings the bottom-left green
        // to the top left.
        assertColor(Color.GREEN, pieceColor(0.3f, 0.3f));
        click(R.id.itemFlipVer);
        assertColor(Color.YELLOW, pieceColor(0.3f, 0.3f));
        click(R.id.itemRotateRight);
        assertColor(Color.GREEN, pieceColor(0.3f, 0.3f));

        // Zoomed out the photo leaves the piece's top edge to the white backdrop; zoomed in it covers it again.
        assertColor(Color.GREEN, pieceColor(0.3f, 0.02f));
        click(R.id.itemZoomOut);
        assertColor(Color.WHITE, pieceColor(0.3f, 0.02f));
        click(R.id.itemZoomIn);
        assertColor(Color.GREEN, pieceColor(0.3f, 0.02f));

        click(R.id.itemChangePhoto);
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(makePhoto("magenta", Color.MAGENTA)));
        Object quarters = ((ArrayList<?>) field("pieceBitmaps")).get(0);
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // The picked photo's path replaces piece 0's path.
        waitFor(() -> ((ArrayList<?>) field("piecePaths")).get(0).equals(images.get(0).path));
        waitFor(() -> ((ArrayList<?>) field("pieceBitmaps")).get(0) != quarters);
        assertColor(Color.MAGENTA, pieceColor(0.3f, 0.3f));
        // The solid replacement fills the piece, so both points show magenta.
        assertColor(Color.MAGENTA, pieceColor(0.3f, 0.02f));
    }

    @Test
    public void onePhotoShowsTheShapeModeWithItsBarsAndShapeColour() throws Exception {
        openCollage(makePhoto("blue", Color.BLUE));
        assertEquals(View.VISIBLE, collage.findViewById(R.id.clBlurSize).getVisibility());
        assertEquals(View.VISIBLE, collage.findViewById(R.id.itemBorderColor).getVisibility());
        // A single photo starts on the free layout.
        assertTrue(field("puzzleLayout") instanceof FreeLayout);

        // The Layout panel offers the shapes: the star, then back to the rounded square.
        click(R.id.itemLayout);
        row(R.id.recyclerLayouts, 1).findViewById(R.id.puzzle).performClick();
        waitForPieces();
        assertTrue(((ShapeLayout) field("puzzleLayout")).getShape() instanceof StarPiece);
        row(R.id.recyclerLayouts, 0).findViewById(R.id.puzzle).performClick();
        waitForPieces();
        click(R.id.imgRight);

        // Half the size, the widest padding, a yellow shape border and a black background.
        ((SeekBar) collage.findViewById(R.id.seekBarOneSize)).setProgress(50);
        ((SeekBar) collage.findViewById(R.id.seekBarShapePadding)).setProgress(100);
        click(R.id.itemBorderColor);
        // Palette row 4 is the yellow checked in the saved picture; in the background step, row 1
        // gives black.
        row(R.id.recyclerColors, 4).findViewById(R.id.img).performClick();
        click(R.id.imgRight);
        click(R.id.itemBackground);
        row(R.id.recyclerColors, 1).findViewById(R.id.img).performClick();
        click(R.id.imgRight);

        shadowOf(collage).clickMenuItem(R.id.itemSave);
        Intent share = shadowOf(collage).getNextStartedActivity();
        // Saving starts the share screen, and its "image_path" file is decoded as the saved
        // picture.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getStringExtra("image_path")));
        int w = saved.getWidth();
        int h = saved.getHeight();
        // A copy is written under target for inspection.
        saved.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/collage-shape-saved.png"));
        assertColor(Color.BLUE, saved.getPixel(w / 2, h / 2));
        // At half size with the widest padding, 30% across falls on the yellow border and 10%
        // across on the black background.
        assertColor(Color.parseColor("#FFEB3B"), saved.getPixel(w * 3 / 10, h / 2));
        assertColor(Color.BLACK, saved.getPixel(w / 10, h / 2));
    }

    @Test
    public void onePhotoTakesAGalleryPictureAsItsBlurredBackgroundAndTheSliderSharpensIt() throws Exception {
        openCollage(makePhoto("blue", Color.BLUE));
        click(R.id.itemBackground);
        // This icon opens the picker for a background picture.
        click(R.id.imgImageIcon);
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(save(halves(120, 120, Color.RED, Color.GREEN), new File(app.getCacheDir(), "redGreen.png"))));
        Object photo = ((ArrayList<?>) field("pieceBitmaps")).get(0);
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // The wait keys on piece 0's bitmap being replaced.
        waitFor(() -> ((ArrayList<?>) field("pieceBitmaps")).get(0) != photo);
        // Points near the far edges and top fall outside the blue photo and show the background's
        // red and green halves.
        assertColor(Color.RED, pieceColor(0.05f, 0.02f));
        assertColor(Color.GREEN, pieceColor(0.95f, 0.02f));
        // Blurred, the red half runs into the green one beside the seam; the slider at 0 sharpens it.
        assertTrue(Color.green(pieceColor(0.48f, 0.02f)) > 40);
        SeekBar blur = collage.findViewById(R.id.seekBarOneBlur);
        // A tap at x 0 sets the slider to 0.
        tap(blur, 0, blur.getHeight() / 2f);
        assertEquals(0, blur.getProgress());
        assertColor(Color.RED, pieceColor(0.48f, 0.02f));
    }

    @Test
    public void onePhotoFlippedStillHasItsBlurredBackgroundOnTheSlider() throws Exception {
        openCollage(makeQuarters());
        SquarePuzzleView puzzle = collage.findViewById(R.id.squarePuzzleView);
        render(puzzle);
        tap(puzzle, puzzle.getWidth() / 2f, puzzle.getHeight() / 2f);
        click(R.id.itemFlipHor);
        click(R.id.imgRight);
        click(R.id.itemBackground);
        SeekBar blur = collage.findViewById(R.id.seekBarOneBlur);
        tap(blur, 0, blur.getHeight() / 2f);
        // The background, sharp again, is the photo as picked: red at the top left.
        assertColor(Color.RED, pieceColor(0.02f, 0.02f));
    }

    @Test
    public void photosThatCannotBeReadGiveAnEmptyCollage() throws Exception {
        // These paths are never written, so neither photo can be read.
        openCollage(new File(app.getCacheDir(), "gone1.png").getPath(), new File(app.getCacheDir(), "gone2.png").getPath());
        assertEquals(0, ((ArrayList<?>) field("pieceBitmaps")).size());
        assertFalse(collage.isFinishing());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeDiscarding() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN));
        click(R.id.itemBorder);
        // The first back only closes the open panel.
        collage.onBackPressed();
        assertEquals(ToolType.UNKNOWN, field("currentTool"));
        assertFalse(collage.isFinishing());

        collage.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button discards the collage and closes the screen.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(collage.isFinishing());
    }

    @Test
    public void theReopenedLayoutPanelStillListsTheLayoutsForThePhotos() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN), makePhoto("blue", Color.BLUE));
        click(R.id.itemLayout);
        // The row is fetched only so the list has bound before the panel closes.
        row(R.id.recyclerLayouts, 0);
        click(R.id.imgRight);
        click(R.id.itemBorder);
        click(R.id.imgRight);

        click(R.id.itemLayout);
        RecyclerView list = collage.findViewById(R.id.recyclerLayouts);
        row(R.id.recyclerLayouts, 0);
        // After reopening, the list must still hold every layout for three photos.
        assertEquals(PuzzleUtils.getLayoutsByCount(3).size(), list.getAdapter().getItemCount());

        // Each layout offered shows the three photos, red, green and blue, one in each of its areas.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling binds row i before it is fetched.
            list.scrollToPosition(i);
            row(R.id.recyclerLayouts, i).findViewById(R.id.puzzle).performClick();
            waitForPieces();
            PuzzleLayout layout = (PuzzleLayout) field("puzzleLayout");
            assertEquals(3, layout.getAreaCount());
            Bitmap drawn = render(collage.findViewById(R.id.squarePuzzleView));
            for (int p = 0; p < 3; p++) {
                RectF bounds = layout.getArea(p).getBounds();
                // Area p must show photo p: red, green, blue.
                assertEquals(p, channel(drawn.getPixel((int) bounds.centerX(), (int) bounds.centerY())));
            }
        }
    }

    @Test
    public void theLayoutPanelListsTheLayoutsForThePhotosAfterTheScreenIsRecreated() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN), makePhoto("blue", Color.BLUE));
        click(R.id.itemLayout);
        row(R.id.recyclerLayouts, 0);
        // Recreate rebuilds the activity, and collage is reassigned because the helpers read it.
        collage = controller.recreate().get();
        RecyclerView list = collage.findViewById(R.id.recyclerLayouts);
        // The new screen may set its adapter later, so the test waits for rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(PuzzleUtils.getLayoutsByCount(3).size(), list.getAdapter().getItemCount());
    }

    @Test
    public void dragsOnTheIntensityBarDuringAFilterPassFilterEachPieceOnceInItsPlace() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN), makePhoto("blue", Color.BLUE));
        // The original callback is kept so the wrapper can count each delivered piece and then
        // pass it on.
        ImageGLSurfaceView.QueryResultBitmapCallback step = (ImageGLSurfaceView.QueryResultBitmapCallback) field("pieceLoadCallback");
        int[] steps = {0};
        // The wrapper must call step.get, or the pieces would never fill.
        ReflectionHelpers.setField(collage, "pieceLoadCallback", (ImageGLSurfaceView.QueryResultBitmapCallback) bmp -> {
            steps[0]++;
            step.get(bmp);
        });
        click(R.id.itemFilter);
        View bright = row(R.id.recyclerEffects, 1);
        SeekBar bar = collage.findViewById(R.id.seekBar);
        bright.performClick();
        // Two drags end while the pass runs: only the last pass fills the three pieces.
        for (float x : new float[] {bar.getWidth() / 4f, bar.getWidth() * 3 / 4f}) {
            long t = SystemClock.uptimeMillis();
            // Down and up 50 ms apart at a quarter and then three quarters of the width move the
            // progress and end a drag each time.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        }
        waitForPieces();
        // The sleep and idle give any extra pass time to deliver, which would push the count above
        // 3.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 3 means exactly one pass over the three pieces.
        assertEquals(3, steps[0]);
        PuzzleLayout layout = (PuzzleLayout) field("puzzleLayout");
        Bitmap drawn = render(collage.findViewById(R.id.squarePuzzleView));
        for (int p = 0; p < 3; p++) {
            RectF bounds = layout.getArea(p).getBounds();
            assertEquals(p, channel(drawn.getPixel((int) bounds.centerX(), (int) bounds.centerY())));
        }
    }

    @Test
    public void cancellingTheFilterPanelKeepsTheOverlayAndCancellingTheOverlayHidesIt() throws Exception {
        openCollage(makePhoto("red", Color.RED), makePhoto("green", Color.GREEN));
        ImageView overlay = collage.findViewById(R.id.imgFilter);
        click(R.id.itemOverlay);
        ((SeekBar) collage.findViewById(R.id.transparentSeekBar)).setProgress(120);
        click(R.id.imgRight);

        click(R.id.itemFilter);
        click(R.id.imgLeft);
        assertEquals(120, overlay.getImageAlpha());

        click(R.id.itemOverlay);
        // Cancelling the overlay panel sets the alpha to 0.
        click(R.id.imgLeft);
        assertEquals(0, overlay.getImageAlpha());
    }

    @Test
    public void theEffectScreenClosesWithAnErrorWithoutAPicture() throws Exception {
        // This file is never written.
        Intent intent = new Intent(app, EffectActivity.class).putExtra("image_path", new File(app.getCacheDir(), "none.png").getPath());
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        // Without a picture the screen finishes on its own, with RESULT_CANCELED and an error
        // toast.
        waitFor(effect::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effect).getResultCode());
        assertEquals(app.getString(R.string.error_when_effect_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStarAwayFromTheOriginIsDrawnAndHitInsideItsBox() {
        // The box is offset from the origin by 100 and 300; the star's path bounds must stay
        // inside it, and its centre at 200, 400 must hit.
        RectF box = new RectF(100, 300, 300, 500);
        var star = com.xiaopo.flying.puzzle.shape.ShapePieceFactory.createStar(box);
        RectF drawn = new RectF();
        star.getPath().computeBounds(drawn, true);
        assertTrue(drawn.toString(), box.contains(drawn));
        assertTrue(star.contains(200, 400));
    }
}
