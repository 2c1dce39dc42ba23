/*
 * Robolectric tests for the free-style collage editor. openFromHome goes from the home screen
 * through the album picker into FreeStyleActivity, where each picked photo becomes one card. The
 * tests then drive the editor's panels, the card tools and back handling, checking pixels of the
 * rendered flResult and the saved file. Photos are flat-coloured PNGs from makePhoto, so a sampled
 * point shows which card or picture lies there. setUp stores an overlay catalogue on the per-test
 * content server, and tearDown closes it. editor and collage are set only by openFromHome, so it
 * must run before the other helpers except picked.
 */
package com.solvenor.catcamera.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.util.ColorPalette;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.thuytrinh.android.collageviews.CollageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import contentserver.ContentServer;
import testsupport.ScreenTest;
import vn.dravatra.background.removebg.MainActivity;

/**
 * A fixed screen size keeps the card and ratio geometry the same in every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FreeStyleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private FreeStyleActivity editor;
    /**
     * The card container is set by openFromHome and is the target of every touch helper.
     */
    private CollageView collage;

    @Before
    public void setUp() throws Exception {
        PreferenceStore.getInstance().init(app);
        server = contentServer();
        String overlay = server.baseUrl() + "overlays/overlay_red.png";
        // The thumbnail and the full picture point at the same server file.
        AppSettings.setOverlayJson("[{\"name\":\"overlay_red.png\",\"thumb\":\"" + overlay + "\",\"full\":\"" + overlay + "\"}]");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A 120x120 PNG, its left half leftColor and its right half rightColor. */
    private String makePhoto(String name, int leftColor, int rightColor) throws Exception {
        // The file is named after name plus ".png", and the crop and effect intents are later
        // checked by that suffix.
        return save(halves(120, 120, leftColor, rightColor), new File(app.getCacheDir(), name + ".png"));
    }

    private void idle() throws InterruptedException {
        // Waits until the editor's spinner is gone, meaning background work such as applying an
        // effect has finished.
        waitFor(() -> editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private void click(int id) {
        ScreenTest.click(editor, id);
    }

    private View row(int listId, int position) throws InterruptedException {
        return ScreenTest.row(editor.findViewById(listId), position);
    }

    /**
     * Builds the picker's result intent, with one Image per path in the "images" list extra.
     */
    private static Intent picked(String... paths) {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new Image(path));
        }
        return new Intent().putParcelableArrayListExtra("images", images);
    }

    private void openFromHome(String... paths) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnFreestyle).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The home screen asks the picker for type 1.
        assertEquals(1, pick.getIntExtra("type", 0));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked(paths));
        editor = Robolectric.buildActivity(FreeStyleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        collage = editor.findViewById(R.id.collageView);
        // One card per picked path must be in the collage before a test goes on.
        waitFor(() -> collage.getChildCount() == paths.length);
    }

    private void touch(int action, float x, float y) {
        // Each event gets the same down and event time. The looper is drained after every event,
        // so work the view posts runs before the next event.
        long t = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two moves give the gesture a middle step: drag(w/2, y, w) goes w/2, then 3w/4, then w.
     */
    private void drag(float x, float y, float toX) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, y);
        touch(MotionEvent.ACTION_MOVE, toX, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    private Bitmap snapshot() {
        // flResult is the composed picture, so samples include the background and every card.
        return render(editor.findViewById(R.id.flResult));
    }

    @Test
    public void placesTwoPhotosMovesOneSetsToolsAndSavesBothCards() throws Exception {
        openFromHome(makePhoto("red", Color.RED, Color.RED), makePhoto("blue", Color.BLUE, Color.BLUE));
        // The blue card lies on top of the red one; dragging it right uncovers the red one.
        drag(collage.getWidth() / 2f, collage.getHeight() / 2f, collage.getWidth());
        assertEquals(0, channel(snapshot().getPixel(collage.getWidth() / 4, collage.getHeight() / 2)));

        click(R.id.itemBorder);
        ((SeekBar) editor.findViewById(R.id.seekBarSize)).setProgress(20);
        row(R.id.recyclerColors, 1).findViewById(R.id.img).performClick();
        click(R.id.imgRight);

        click(R.id.itemRatio);
        click(R.id.tv1_1);
        click(R.id.imgRight);
        View result = editor.findViewById(R.id.flResult);
        // The looper is drained so the 1:1 ratio's new layout is in place before the sizes are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result.getWidth(), result.getHeight());

        click(R.id.itemFilter);
        row(R.id.recyclerEffects, 1).performClick();
        idle();
        click(R.id.imgRight);

        click(R.id.itemText);
        ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
        click(R.id.imgRight);
        click(R.id.itemSticker);
        row(R.id.recyclerSticker, 0).performClick();
        click(R.id.imgRight);
        // The sticker, put in the middle, is dragged to the top left corner.
        View stickers = editor.findViewById(R.id.stickerView);
        long t = SystemClock.uptimeMillis();
        float middle = stickers.getWidth() / 2f;
        for (int i = 0; i <= 4; i++) {
            // at runs middle, 0.625m, 0.25m, -0.125m, -0.5m for middle m. The last points go past
            // the top left corner, so the sticker is pushed into it. The same value is used for x
            // and y.
            float at = middle - i * middle / 4 * 1.5f;
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at, at, 0));
        }

        shadowOf(editor).clickMenuItem(R.id.itemSave);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Saving opens ShareActivity with the file's path in "image_path", and the saved picture
        // is read from that file.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getStringExtra("image_path")));
        // A PNG copy of the saved picture is written under target.
        saved.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/freestyle-saved.png"));
        int w = saved.getWidth();
        assertEquals(w, saved.getHeight());
        // The cards, made smaller to fit the square, lie side by side: red on the left with its
        // black border, blue moved to the right.
        assertEquals(0, channel(saved.getPixel(w * 3 / 10, w * 7 / 10)));
        assertEquals(2, channel(saved.getPixel(w * 9 / 10, w * 7 / 10)));
        // At 22.5% of the width, the low red value shows the black border at the red card's edge.
        assertTrue(Color.red(saved.getPixel(w * 9 / 40, w * 7 / 10)) < 60);
        // Back after saving leaves without asking.
        editor.onBackPressed();
        // Back after saving finishes at once, with no dialog.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void addsMorePhotosAndSetsOverlayAndBackground() throws Exception {
        openFromHome(makePhoto("red", Color.RED, Color.RED));
        click(R.id.itemAddMore);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                picked(makePhoto("green", Color.GREEN, Color.GREEN), makePhoto("blue", Color.BLUE, Color.BLUE)));
        // Added photos become new cards alongside the existing one, giving three.
        waitFor(() -> collage.getChildCount() == 3);

        click(R.id.itemOverlay);
        row(R.id.recyclerFilters, 0).findViewById(R.id.img).performClick();
        waitFor(() -> new File(app.getFilesDir(), "overlay_red.png").exists());
        ImageView overlay = editor.findViewById(R.id.imgFilter);
        waitFor(() -> overlay.getDrawable() != null);
        // The downloaded overlay is previewed with a nonzero alpha.
        assertTrue(overlay.getImageAlpha() > 0);
        click(R.id.imgLeft);
        // Cancelling the panel sets the overlay alpha back to 0.
        assertEquals(0, overlay.getImageAlpha());

        click(R.id.itemBackground);
        row(R.id.recyclerColors, 2).findViewById(R.id.img).performClick();
        ImageView background = editor.findViewById(R.id.imgBackGround);
        // Palette row 2 is set as a ColorDrawable on the background view.
        assertEquals(Color.parseColor("#F44336"), ((ColorDrawable) background.getBackground()).getColor());
        click(R.id.imgRight);

        // The border panel, opened twice, lists the palette once.
        click(R.id.itemBorder);
        click(R.id.imgRight);
        click(R.id.itemBorder);
        RecyclerView colors = editor.findViewById(R.id.recyclerColors);
        // The border panel shows the palette once, even on its second opening.
        assertEquals(ColorPalette.getColors().size(), colors.getAdapter().getItemCount());
    }

    @Test
    public void cardToolsFlipChangeCropEffectAndRaise() throws Exception {
        openFromHome(makePhoto("redBlue", Color.RED, Color.BLUE), makePhoto("green", Color.GREEN, Color.GREEN));
        // Point sampled by the card checks below: a quarter of the width, at mid height.
        int x = collage.getWidth() / 4;
        int y = collage.getHeight() / 2;
        // Tap the green card on top: its tools open.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // A tap on the top card opens the card tool view.
        assertNotNull(editor.findViewById(R.id.frameDetailToolsView));
        click(R.id.itemChangePhoto);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked(makePhoto("blueRed", Color.BLUE, Color.RED)));
        // The changed photo's blue shows at the sampled point, and the flip then brings its red
        // there.
        waitFor(() -> channel(snapshot().getPixel(x, y)) == 2);
        click(R.id.itemFlipHor);
        assertEquals(0, channel(snapshot().getPixel(x, y)));

        click(R.id.itemCrop);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent carries the photo that is now on the card, not the first one picked.
        assertTrue(crop.getStringExtra("image_path").endsWith("blueRed.png"));
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("crop_file_path", makePhoto("cropped", Color.GREEN, Color.GREEN)));
        waitFor(() -> channel(snapshot().getPixel(x, y)) == 1);

        click(R.id.itemEffect);
        Intent effect = shadowOf(editor).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        // The effect screen gets the cropped file, and its result comes back under "effect_file".
        assertTrue(effect.getStringExtra("image_path").endsWith("cropped.png"));
        shadowOf(editor).receiveResult(effect, Activity.RESULT_OK,
                new Intent().putExtra("effect_file", makePhoto("effect", Color.BLUE, Color.BLUE)));
        waitFor(() -> channel(snapshot().getPixel(x, y)) == 2);

        // Back closes the tools; the first card, tapped where the top card is not, goes to the top.
        editor.onBackPressed();
        drag(collage.getWidth() / 2f, y, collage.getWidth());
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        View first = ((ViewGroup) collage).getChildAt(0);
        click(R.id.itemToTop);
        // To Top makes that card the last child, which is drawn above the others.
        assertEquals(first, collage.getChildAt(collage.getChildCount() - 1));
    }

    @Test
    public void backgroundTakesAGalleryPhotoThenAColourFromTheWheel() throws Exception {
        openFromHome(makePhoto("red", Color.RED, Color.RED));
        click(R.id.itemBackground);
        click(R.id.imgImageIcon);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked(makePhoto("green", Color.GREEN, Color.GREEN)));
        // The gallery photo fills the background, so a corner pixel turns green.
        waitFor(() -> near(Color.GREEN, snapshot().getPixel(2, 2)));

        // The colour from the colour wheel replaces the gallery photo in the same corner.
        int colour = pickColour(editor, R.id.imgColorIcon);
        assertFalse(near(Color.GREEN, colour));
        assertColor(colour, snapshot().getPixel(2, 2));
    }

    @Test
    public void theRatioPanelStillOffersFullWhenOpenedAgain() throws Exception {
        openFromHome(makePhoto("red", Color.RED, Color.RED));
        click(R.id.itemRatio);
        click(R.id.imgRight);
        click(R.id.itemBorder);
        click(R.id.imgRight);
        click(R.id.itemRatio);
        // The Full choice is still shown when the ratio panel is opened a second time.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvFull).getVisibility());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesPanelThenAsksBeforeDiscarding() throws Exception {
        openFromHome(makePhoto("red", Color.RED, Color.RED));
        click(R.id.itemRatio);
        // The first back only closes the open panel: the activity keeps running, and no dialog is
        // shown.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        // Neutral dismisses the discard dialog and the editor stays open. Negative leaves it, and
        // the activity finishes.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }
}
