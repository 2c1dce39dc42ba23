/*
 * Robolectric tests that drive the frame feature from the home screen, through the frames list,
 * into the frame editor and its panels, and check the pixels of the pictures it saves and shares.
 * setUp clears FileProvider's static root cache and starts a content server for each test. It also
 * stores overlay and background catalogues whose files live on that server, and tearDown closes
 * the server. Tests that need the frames catalogue call cacheCatalogue before openFirstFrame. The
 * field, click and row helpers act on the screen field, so a test must set screen before using
 * them.
 */
package com.solvenor.catcamera.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.util.ColorPalette;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.tormezo.MyBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import contentserver.ContentServer;
import testsupport.ScreenTest;
import vn.dravatra.background.removebg.MainActivity;

/**
 * The fixed 411x891dp screen keeps layout sizes the same from run to run, so pixel positions taken
 * as fractions of a bitmap land on the same parts of the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FramesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is made in each setUp and closed in tearDown, so the URLs in the cached
     * catalogues are only good within one test.
     */
    private ContentServer server;
    /**
     * The activity the field, click and row helpers act on. openFirstFrame moves it from the
     * frames list to the editor.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, which would outlive each test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        PreferenceStore.getInstance().init(app);
        BackgroundManager.initFirebase(app);
        server = contentServer();
        // Every catalogue URL below is built on this base, so downloads go to the test's own
        // server.
        String base = server.baseUrl();
        AppSettings.setOverlayJson("[{\"name\":\"overlay_red.png\",\"thumb\":\"\",\"full\":\"" + base + "overlays/overlay_red.png\"}]");
        AppSettings.setBackgroundJson("[{\"name\":\"bg_pink.png\",\"thumb\":\"\",\"full\":\"" + base + "backgrounds/bg_pink.png\"}]");
        // Permissions are granted up front, so flows that check storage or camera access go
        // straight on to the picker or camera.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The frames catalogue as the app caches it, its frames on the test's server. */
    private void cacheCatalogue() {
        // The catalogue has one tab with the brown frame at position 0 and the red frame at
        // position 1. Tests use row 0 and row 1 of recyclerFrames on that order.
        String frames = server.baseUrl() + "frames/";
        AppSettings.setFrameJson("[{\"name\":\"Portrait\",\"position\":0,\"list\":[{\"name\":\"frame_brown.png\",\"thumbnail\":\""
                + frames + "frame_brown_thumb.png\",\"full\":\"" + frames + "frame_brown.png\"},{\"name\":\"frame_red.png\",\"thumbnail\":\""
                + frames + "frame_red_thumb.png\",\"full\":\"" + frames + "frame_red.png\"}]}]");
    }

    /** A 200x100 photo, left half green and right half blue. */
    private String makePhoto(String name) throws Exception {
        // save returns the written file's path, which is the form the picker result and the crop
        // intent carry.
        return save(halves(200, 100, Color.GREEN, Color.BLUE), new File(app.getCacheDir(), name));
    }

    private Object field(String name) {
        return ScreenTest.field(screen, name);
    }

    private void click(int id) {
        ScreenTest.click(screen, id);
    }

    private View row(int listId, int position, int childId) throws InterruptedException {
        View row = ScreenTest.row(screen.findViewById(listId), position);
        // Returns the child view with childId when the row has one, otherwise the whole row. A
        // click then hits the part of the item that has a listener.
        return row.findViewById(childId) != null ? row.findViewById(childId) : row;
    }

    /** Home, Frames, the first frame of the first tab: the editor, once its frame is shown. */
    private FrameEditActivity openFirstFrame() throws InterruptedException {
        // Each hop takes the intent that the previous screen started and builds the next activity
        // from it, so the editor gets the same extras a real tap would send.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.cutewallpapersstudio.man.photo.editor.R.id.btnFrames).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(FramesActivity.class, list).setup().get();
        row(R.id.recyclerFrames, 0, R.id.imgFrame).performClick();
        // The list starts the editor for a result, so the intent is read from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(FrameEditActivity.class, edit).setup().get();
        // The editor is only ready once the frame bitmap has loaded and the add button is shown.
        // Acting earlier would race the frame download.
        waitFor(() -> field("frameBitmap") != null && screen.findViewById(R.id.btnAdd).getVisibility() == View.VISIBLE);
        return (FrameEditActivity) screen;
    }

    private void pick(Activity activity, String path) throws InterruptedException {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Only the album picker is answered. Any other started activity fails here rather than
        // being fed a photo.
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(path));
        // The result carries one Image in the "images" list extra, the shape the picker returns.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        // The main looper is drained so the editor's result handling runs before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapCentre(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Colour c seen through the overlay: red at alpha 100 of 255. */
    private static int underOverlay(int c) {
        // Blends c under red at alpha a = 100/255 (about 0.392): red moves toward 255, and green
        // and blue move toward 0. For GREEN (0,255,0) this gives (100,155,0), and for BLUE it
        // gives (100,0,155).
        float a = 100 / 255f;
        return Color.rgb(Math.round(Color.red(c) * (1 - a) + 255 * a), Math.round(Color.green(c) * (1 - a)),
                Math.round(Color.blue(c) * (1 - a)));
    }

    @Test
    public void putsAPhotoInADownloadedFrameAndSavesIt() throws Exception {
        cacheCatalogue();
        FrameEditActivity editor = openFirstFrame();
        // Opening the editor has downloaded the first frame into the files directory.
        assertTrue(new File(app.getFilesDir(), "frame_brown.png").exists());

        // Add: storage permission, the picker, then the photo on a card under the frame.
        click(R.id.btnAdd);
        pick(editor, makePhoto("photo.png"));
        waitFor(() -> Boolean.TRUE.equals(field("hasImage")));
        // imgRight is the panel's OK button and closes it, keeping the change.
        click(R.id.imgRight);

        // Frame transparency at half.
        click(R.id.itemPhotoFrames);
        ((SeekBar) editor.findViewById(R.id.transparentSeekBar)).setProgress(128);
        // A frame file that does not decode: the spinner goes, a toast says so, the frame stays.
        Files.write(new File(app.getFilesDir(), "frame_red.png").toPath(), new byte[]{1, 2, 3});
        // Bytes that are not an image were written where the second frame is stored, so selecting
        // row 1 reaches an undecodable file.
        row(R.id.recyclerFrames, 1, R.id.imgFrame).performClick();
        waitFor(() -> editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The decode failure shows up as the error toast once the spinner is gone.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        click(R.id.imgRight);

        // Overlay (the Filter tool): the catalogue's red, downloaded.
        click(R.id.itemFilter);
        row(R.id.recyclerFilters, 0, R.id.img).performClick();
        // Waits for the overlay download to land in the files directory before closing the panel.
        waitFor(() -> new File(app.getFilesDir(), "overlay_red.png").exists());
        click(R.id.imgRight);

        // Background: the catalogue's pink picture, downloaded, then kept by OK.
        click(R.id.itemBackground);
        row(R.id.recyclerImages, 0, R.id.img).performClick();
        // The background picture is held as pending until OK, so the test waits for it before
        // pressing imgRight.
        waitFor(() -> field("pendingDrawable") != null);
        click(R.id.imgRight);

        // A tap on the card opens the photo tools; crop to 1:1.
        tapCentre(editor.findViewById(R.id.collageView));
        click(R.id.itemCrop);
        // The crop tool hands the photo to CropImageActivity, which is built from that same
        // intent.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        RecyclerView ratios = cropper.findViewById(R.id.rvRatio);
        waitFor(() -> ratios.findViewHolderForAdapterPosition(1) != null);
        // Clicking is held back until the ratio row exists and the cropper's window no longer has
        // FLAG_NOT_TOUCHABLE set.
        waitFor(() -> (cropper.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        // Position 1 in the ratio list is the 1:1 choice.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        cropper.findViewById(R.id.imgApply).performClick();
        // The cropper's own result intent is passed back to the editor, as the system would do on
        // return.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // A square photo bitmap shows the 1:1 crop has been applied.
        waitFor(() -> ((Bitmap) field("photoBitmap")).getWidth() == ((Bitmap) field("photoBitmap")).getHeight());
        click(R.id.imgRight);
        // A real-time pause followed by draining the main looper lets work started by the closed
        // panel finish before the save.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = saveAndShare(editor, "frames-saved.png");
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The 3:4 frame; the square photo fills its width, green left and blue right.
        assertEquals(w * 4 / 3f, h, 2);
        // Points at 30% and 70% of the width, at mid height, fall on the green and blue halves of
        // the square photo. Each is seen through the red overlay.
        assertColor(underOverlay(Color.GREEN), saved.getPixel(w * 3 / 10, h / 2));
        assertColor(underOverlay(Color.BLUE), saved.getPixel(w * 7 / 10, h / 2));
        // The brown frame (121, 85, 72) at half alpha over the green photo, and the pink background
        // between the frame and the photo.
        assertColor(underOverlay(Color.rgb(60, 170, 36)), saved.getPixel(2, h / 2));
        // At mid width and 11% of the height, the point lies between the frame and the photo. The
        // pink (255,105,180) there becomes about (255,64,109) under the overlay.
        assertColor(underOverlay(Color.rgb(255, 105, 180)), saved.getPixel(w / 2, h * 11 / 100));
    }

    @Test
    public void theFrameListComesFromTheDatabase() throws Exception {
        // No catalogue is cached here, so the frames screen has to fetch one itself.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.cutewallpapersstudio.man.photo.editor.R.id.btnFrames).performClick();
        screen = Robolectric.buildActivity(FramesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Classic", tabs.getTabAt(0).getText().toString());
        assertEquals("Colour", tabs.getTabAt(1).getText().toString());
        // The fetched catalogue is also stored in AppSettings for later opens.
        assertTrue(AppSettings.getFrameJson().contains("frame_gold.png"));

        View badge = row(R.id.recyclerFrames, 0, R.id.imgDownload);
        // The download badge shows because frame_brown.png is not yet in the files directory.
        assertEquals(View.VISIBLE, badge.getVisibility());
        row(R.id.recyclerFrames, 0, R.id.imgFrame).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FrameEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The chosen Frame travels to the editor as a parcelable under "frame_key".
        assertEquals("frame_brown.png", ((Frame) edit.intent.getParcelableExtra("frame_key")).getName());

        // Back from the editor, which downloaded the frame: its badge goes.
        new File(app.getFilesDir(), "frame_brown.png").createNewFile();
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, null);
        RecyclerView list = screen.findViewById(R.id.recyclerFrames);
        // An OK result makes the list rebind its rows, and the badge on row 0 is hidden.
        waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDownload).getVisibility() == View.GONE);
    }

    @Test
    public void lightFrameTabsKeepTheirFramesWhenRecreated() throws Exception {
        cacheCatalogue();
        ActivityController<FramesActivity> list = Robolectric.buildActivity(FramesActivity.class).setup();
        // commitNow puts the light-type tabs fragment in place at once, before the waits below.
        list.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_LIGHT)).commitNow();
        screen = list.get();
        waitFor(() -> screen.findViewById(R.id.recyclerFrames) != null);
        // The row is only reached, not used, so the test knows the second frame's view exists
        // before the recreate.
        row(R.id.recyclerFrames, 1, R.id.imgFrame);
        // Turned: the restored tabs keep white titles and four columns of the catalogue's frames.
        screen = list.recreate().get();
        waitFor(() -> screen.findViewById(R.id.recyclerFrames) != null);
        row(R.id.recyclerFrames, 1, R.id.imgFrame);
        assertEquals(Color.WHITE, ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabTextColors().getDefaultColor());
        RecyclerView frames = screen.findViewById(R.id.recyclerFrames);
        // The restored grid still has four columns.
        assertEquals(4, ((GridLayoutManager) frames.getLayoutManager()).getSpanCount());
    }

    @Test
    public void photoToolsThenAnotherFrame() throws Exception {
        cacheCatalogue();
        FrameEditActivity editor = openFirstFrame();
        click(R.id.btnAdd);
        pick(editor, makePhoto("photo.png"));
        waitFor(() -> Boolean.TRUE.equals(field("hasImage")));

        // Photo tools: an effect ("Dark"), a flip, then the card dragged to the right.
        Object plain = field("photoBitmap");
        click(R.id.itemEffect);
        Intent effectIntent = shadowOf(editor).getNextStartedActivity();
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, effectIntent).setup().get();
        RecyclerView effects = effect.findViewById(R.id.recyclerEffects);
        // Position 2 in the effect list is "Dark". The row must be laid out before it can be
        // clicked.
        waitFor(() -> effects.findViewHolderForAdapterPosition(2) != null);
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> effect.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The effect screen saves through its menu item, which sets the result intent passed back
        // next.
        shadowOf(effect).clickMenuItem(R.id.itemSave);
        shadowOf(editor).receiveResult(effectIntent, Activity.RESULT_OK, shadowOf(effect).getResultIntent());
        waitFor(() -> field("photoBitmap") != plain);

        click(R.id.itemFlipHor);
        View collage = editor.findViewById(R.id.collageView);
        // Darkened, and the blue half now on the left.
        assertColor(Color.rgb(0, 0, 204), render(collage).getPixel(collage.getWidth() / 10, collage.getHeight() / 2));
        long t = SystemClock.uptimeMillis();
        float y = collage.getHeight() / 2f;
        // Down, move and up share one down time. The move shifts the card right by half the view's
        // width.
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + collage.getWidth() / 2f, y, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + collage.getWidth() / 2f, y, 0));
        // The point where the card was is now fully transparent, since the card has been dragged
        // away.
        assertEquals(0, Color.alpha(render(collage).getPixel(collage.getWidth() / 10, collage.getHeight() / 2)));

        // Photo Frames: the second frame of the tab, downloaded, replaces the first.
        click(R.id.itemPhotoFrames);
        row(R.id.recyclerFrames, 1, R.id.imgFrame).performClick();
        // The frame bitmap takes the red frame's width once it has downloaded and replaced the
        // brown one.
        waitFor(() -> ((Bitmap) field("frameBitmap")).getWidth() == 112);
        assertTrue(new File(app.getFilesDir(), "frame_red.png").exists());
        click(R.id.imgRight);

        // Rotate (hidden in the tools panel): a quarter turn stands the photo up.
        editor.onRotate();
        Bitmap turned = (Bitmap) field("photoBitmap");
        // The 200x100 photo becomes taller than wide after a quarter turn.
        assertTrue(turned.getHeight() > turned.getWidth());

        // Another photo that does not decode: a toast, and the photo stays in view.
        File junk = new File(app.getCacheDir(), "junk.png");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        // The tap lands at three quarters of the width, where the dragged card now lies, so the
        // photo tools open for it.
        tap(collage, collage.getWidth() * 3 / 4f, y);
        click(R.id.itemChangePhoto);
        pick(editor, junk.getPath());
        // The collage is shown again after the failed decode, and the error toast is the latest
        // one.
        waitFor(() -> collage.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackgroundPickLeavesThePhotoAlone() throws Exception {
        cacheCatalogue();
        FrameEditActivity editor = openFirstFrame();
        String photo = makePhoto("photo.png");
        click(R.id.btnAdd);
        pick(editor, photo);
        waitFor(() -> Boolean.TRUE.equals(field("hasImage")));
        // Kept to confirm later that only a photo pick replaces the photo bitmap.
        Object firstBitmap = field("photoBitmap");

        // A gallery photo previews as background; cancel reverts to the plain colour.
        click(R.id.itemBackground);
        click(R.id.imgImageIcon);
        pick(editor, makePhoto("background.png"));
        ImageView background = editor.findViewById(R.id.imgBackGround);
        waitFor(() -> background.getDrawable() != null);
        // imgLeft cancels the panel, and the background goes back to plain white.
        click(R.id.imgLeft);
        assertColor(Color.WHITE, render(background).getPixel(5, 5));

        // Crop still works on the photo.
        tapCentre(editor.findViewById(R.id.collageView));
        click(R.id.itemCrop);
        // The crop intent still carries the first photo's path, so the gallery background did not
        // replace the photo.
        assertEquals(photo, shadowOf(editor).getNextStartedActivity().getStringExtra("image_path"));
        click(R.id.imgRight);

        // A background pick cancelled in the picker; the next photo pick is a photo.
        click(R.id.itemBackground);
        click(R.id.imgImageIcon);
        // The picker is cancelled with no data, so nothing is picked for the background.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(R.id.imgRight);
        tapCentre(editor.findViewById(R.id.collageView));
        click(R.id.itemChangePhoto);
        pick(editor, makePhoto("second.png"));
        // The next pick replaces the photo bitmap, so it was routed to the photo and not to the
        // background.
        waitFor(() -> field("photoBitmap") != firstBitmap);
        // The background stays white after that photo pick.
        assertColor(Color.WHITE, render(background).getPixel(5, 5));
    }

    @Test
    public void backgroundPanelShowsOnePaletteAndCancelKeepsTheKeptColour() throws Exception {
        cacheCatalogue();
        FrameEditActivity editor = openFirstFrame();
        ImageView background = editor.findViewById(R.id.imgBackGround);
        int kept = 0;
        // Black kept by OK; red, then orange, each cancelled; the Overlay panel opened between.
        for (int i = 1; i <= 3; i++) {
            click(R.id.itemBackground);
            RecyclerView colours = editor.findViewById(R.id.recyclerColors);
            // On each opening the list holds exactly one palette, so reopening the panel does not
            // add the colours again.
            assertEquals(ColorPalette.getColors().size(), colours.getAdapter().getItemCount());
            row(R.id.recyclerColors, i, R.id.img).performClick();
            // Only the first round records the colour, so kept stays the colour accepted by OK.
            kept = i == 1 ? render(background).getPixel(5, 5) : kept;
            click(i == 1 ? R.id.imgRight : R.id.imgLeft);
            click(R.id.itemFilter);
            click(R.id.imgRight);
        }
        // After the two cancelled picks, the background shows the colour kept in round 1.
        assertColor(kept, render(background).getPixel(5, 5));
    }

    @Test
    public void sharesSavesAndReturnsWithTheBannerShown() throws Exception {
        cacheCatalogue();
        FrameEditActivity editor = openFirstFrame();
        ViewGroup ads = editor.findViewById(R.id.adsContent);
        assertTrue(editor.findViewById(R.id.lnAds) instanceof MyBannerView);
        // The banner view is in place, and its ad container holds one child.
        assertEquals(1, ads.getChildCount());
        click(R.id.btnAdd);
        pick(editor, makePhoto("photo.png"));
        waitFor(() -> Boolean.TRUE.equals(field("hasImage")));

        click(R.id.itemShare);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser wrapping a send intent, and that send intent carries a stream
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared picture is written as share_photo.jpg in the cache directory and decoded from
        // there.
        Bitmap shared = BitmapFactory.decodeFile(new File(app.getCacheDir(), "share_photo.jpg").getPath());
        // No background picked: white where the photo does not cover, in the shared and the saved picture.
        assertColor(Color.WHITE, shared.getPixel(shared.getWidth() / 2, shared.getHeight() * 11 / 100));

        Bitmap saved = saveAndShare(editor, "frames-white.png");
        assertColor(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 11 / 100));
        // Back sets RESULT_OK before finishing, which is the result the frames list uses to
        // refresh its badges.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }
}
