/*
 * Drives the paste screen end to end under Robolectric on a fixed 411 x 891 dp screen. setUp
 * repeats the splash start-up, serves the three remote catalogues from a local content server by
 * rewriting their localhost:8089 prefix, and empties the shared cut-out folder. tearDown closes
 * that server. The helpers advance the main looper in short rounds, because downloads and list
 * layout finish through posted work. The tests then click through the home button, the photo list,
 * the background, sticker, text, filter and overlay panels, and saving. The last test checks the
 * saved bitmap by pixel colour and position.
 */
package com.solvenor.pastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.samplestickerapp.stickermaker.erase.erase.AppStorage;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.util.ConfigLoader;
import com.solvenor.pastephoto.adapter.TabPagerAdapter;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.solvenor.pastephoto.models.TextInfo;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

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
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import contentserver.ContentServer;
import vn.dravatra.background.removebg.MainActivity;
import vn.dravatra.background.removebg.crop.CropActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PasteActivityTest {
    /**
     * The colour expected from the downloaded beach background, checked exactly after download
     * and, within the tolerance of near, in the saved picture.
     */
    private static final int SAND = Color.rgb(230, 200, 140);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made fresh in setUp for each test and closed in tearDown; its base URL replaces the fixed
     * prefix in the catalogues.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // What the splash does at start; the catalogues then point at this run's content server.
        PreferenceStore.getInstance().init(app);
        // The replace calls below read the catalogue JSON that these loads store, so they must run
        // after them.
        BackgroundManager.loadDefaultJsons(app);
        ConfigLoader.loadConfigs(app);
        server = contentServer();
        // String.replace swaps every occurrence of the prefix, so each entry in a catalogue points
        // at this run's server.
        AppSettings.setOverlayJson(AppSettings.getOverlayJson().replace("http://localhost:8089/", server.baseUrl()));
        AppSettings.setCountryBackgroundJson(AppSettings.getCountryBackgroundJson().replace("http://localhost:8089/", server.baseUrl()));
        AppSettings.setRemoveBackgroundJson(AppSettings.getRemoveBackgroundJson().replace("http://localhost:8089/", server.baseUrl()));
        // The cut-out folder persists between tests, so files from earlier tests are deleted and
        // each test starts with an empty list. mkdirs comes first because listFiles would return
        // null for a folder that does not exist.
        AppStorage.outputDir.mkdirs();
        for (File file : AppStorage.outputDir.listFiles()) {
            file.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A cut-out: red on its left half, blue on its right half. */
    private static File writeCutOut(String name, long modified) throws Exception {
        File file = new File(AppStorage.outputDir, name);
        // 100 x 60, so the red half spans x 0 to 49 and blue x 50 to 99.
        save(halves(100, 60, Color.RED, Color.BLUE), file);
        // The modification time, not the name, decides where the file sits in the newest-first
        // list.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Each of the five rounds sleeps 10 ms of real time, so background threads can finish and
     * post. It then runs the main-looper tasks due within 50 ms. One call costs about 50 ms of
     * real time and 250 ms of looper time.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static View item(RecyclerView list, int position) throws InterruptedException {
        // Polls at most 50 idle calls, about 2.5 s of sleep, until the holder for the position is
        // laid out. If it never appears, the next line throws NullPointerException.
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView list, int position) throws InterruptedException {
        // The idle after the click lets work posted by the click handler run before the test looks
        // at the result.
        item(list, position).performClick();
        idle();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    private PasteActivity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the idle then lets its
        // lists and dialogs settle.
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class).setup().get();
        idle();
        return paste;
    }

    /** The list of one background tab. */
    private static RecyclerView page(PasteActivity paste, String title) {
        // The panel in flPanel holds one child fragment per background tab, each tagged with its
        // title under "title_key". Only child fragments that already exist are searched, so the
        // tests select a tab before looking for a page in it. Otherwise the AssertionError below
        // is thrown.
        Fragment panel = paste.getSupportFragmentManager().findFragmentById(R.id.flPanel);
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (title.equals(page.getArguments().getString("title_key"))) {
                return page.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static void selectTab(PasteActivity paste, int index) throws InterruptedException {
        ((ViewPager) paste.findViewById(R.id.viewPager)).setCurrentItem(index);
        idle();
    }

    /** Waits for a download, whose thread posts back to the main thread. */
    private static void awaitFile(File file) throws InterruptedException {
        // Waits at most 500 idle calls, about 25 s of sleep. If the file never appears, it returns
        // anyway and the caller's checks fail. The extra idle after the file appears lets the
        // posted result, such as setting the background, run.
        for (int i = 0; i < 500 && !file.exists(); i++) {
            idle();
        }
        idle();
    }

    /** Drags whatever is at the canvas centre by (dx, dy). */
    private static void dragFromCentre(StickerView view, float dx, float dy) {
        // Sends down, two moves (halfway, then the full offset) and up, 10 ms apart, so the
        // sticker view sees a drag rather than a tap.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Bitmap backgroundOf(PasteActivity paste) {
        // Assumes the background holds a BitmapDrawable; after a colour pick the drawable is null,
        // so this helper only suits picture backgrounds.
        return ((BitmapDrawable) ((ImageView) paste.findViewById(R.id.imgPasteBackground)).getDrawable()).getBitmap();
    }

    /** Picks a colour in the open colour-picker dialog and confirms it. */
    private static void pickColour(int color) throws InterruptedException {
        // The colour dialogs are platform AlertDialogs, unlike the appcompat dialogs used for the
        // empty list and the fonts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The picker's colour is set, then the positive button confirms it, as a user's pick and
        // OK would.
        picker.setInitialColor(color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Alpha is ignored and each RGB channel may differ by up to 39. For example, (200, 190, 150)
     * against SAND (230, 200, 140) differs by 30, 10 and 10, so it counts as near.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** The first x on row y whose pixel is near the colour, or -1. */
    private static int firstX(Bitmap bitmap, int y, int color) {
        // Used to tell left-right order: comparing where red and blue first appear on one row
        // shows whether a cut-out is flipped.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (near(bitmap.getPixel(x, y), color)) return x;
        }
        return -1;
    }

    @Test
    public void homeOpensThePasteScreenOnceStorageIsGranted() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No permissions are granted in this test, so the click goes through the permission
        // request.
        home.findViewById(com.cutewallpapersstudio.man.photo.editor.R.id.btnPaste).performClick();
        // Without storage access only the permission request starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        shadowOf(app).grantPermissions(asked);
        // The request code is read back from the shadow, so it matches whatever code the home
        // screen used; 0 is PERMISSION_GRANTED.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        assertEquals(PasteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsCutOutsNewestFirstPastesThePickedOneAndMakesNewOnes() throws Exception {
        File older = writeCutOut("Photo_Cut_1.png", 1_000_000L);
        File newer = writeCutOut("Photo_PNG_2.png", 2_000_000L);
        // other.png is newest but is not listed; only the two Photo_ files count.
        writeCutOut("other.png", 3_000_000L);
        PasteActivity paste = open();
        RecyclerView photos = paste.findViewById(R.id.recyclerPhoto);
        // Waits until the list has laid out its first row, so the count below is read after
        // loading.
        item(photos, 0);
        assertEquals(2, photos.getAdapter().getItemCount());

        StickerView canvas = paste.findViewById(R.id.stickerView);
        // Newest first puts Photo_PNG_2 at 0 and Photo_Cut_1 at 1. Pixel (10, 30) lies in the red
        // left half of the 100 x 60 cut-out.
        click(photos, 1);
        PasteActivity.PhotoDrawable photo = (PasteActivity.PhotoDrawable) canvas.getCurrentSticker().getDrawable();
        assertEquals(Color.RED, photo.bitmap.getPixel(10, 30));

        // "+": a gallery photo goes to the crop screen, whose cut-out lands on the canvas and the list.
        click(paste, R.id.imgAdd);
        Intent pick = shadowOf(paste).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any content URI works here; the test only checks that the crop screen receives this one.
        Uri photoUri = Uri.parse("content://media/external/images/media/7");
        shadowOf(paste).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri));
        Intent crop = shadowOf(paste).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photoUri, crop.getData());
        // The crop screen's work is simulated: the file is written with the newest time, and its
        // path is returned under "image_path".
        File made = writeCutOut("Photo_Cut_3.png", 4_000_000L);
        shadowOf(paste).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_path", made.getPath()));
        idle();
        // A new drawable is now selected, so the returned cut-out was pasted as a new sticker.
        assertNotSame(photo, canvas.getCurrentSticker().getDrawable());
        assertEquals(3, photos.getAdapter().getItemCount());
        // After Photo_Cut_3 (4,000,000) is added, the order is Photo_Cut_3, Photo_PNG_2,
        // Photo_Cut_1, so index 1 is the newer earlier file.
        assertEquals(newer.getName(), new File(((com.solvenor.pastephoto.adapter.AddPhotoAdapter) photos.getAdapter()).getItem(1).getPath()).getName());
        assertTrue(older.exists());
    }

    @Test
    public void withoutCutOutsTheListSaysSo() throws Exception {
        // setUp emptied the cut-out folder, so opening the screen alone brings up the message
        // dialog.
        open();
        androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(app.getString(R.string.empty_cut_photo), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void localGalleryAndColourBackgrounds() throws Exception {
        PasteActivity paste = open();
        click(paste, R.id.itemBackground);
        // The Local tab is the first tab, so its page exists without selecting it.
        click(page(paste, "Local"), 0);
        Bitmap local = backgroundOf(paste);
        assertEquals(Color.rgb(33, 150, 243), local.getPixel(5, 5));
        StickerView canvas = paste.findViewById(R.id.stickerView);
        // The canvas takes the picture's proportions (90 x 160).
        assertEquals(90 / 160f, canvas.getWidth() / (float) canvas.getHeight(), 0.01f);

        click(paste, R.id.imgImageIcon);
        Intent chooser = shadowOf(paste).getNextStartedActivity();
        File gallery = new File(app.getCacheDir(), "gallery.png");
        // A 300 x 100 image, so the canvas should take a 3 : 1 shape.
        save(halves(300, 100, Color.YELLOW, Color.YELLOW), gallery);
        shadowOf(paste).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        idle();
        assertEquals(Color.YELLOW, backgroundOf(paste).getPixel(5, 5));
        assertEquals(3f, canvas.getWidth() / (float) canvas.getHeight(), 0.01f);

        click(paste, R.id.imgColorIcon);
        pickColour(Color.MAGENTA);
        ImageView background = paste.findViewById(R.id.imgPasteBackground);
        // A colour background clears the picture and paints the view's own background instead.
        assertNull(background.getDrawable());
        assertEquals(Color.MAGENTA, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void remoteBackgroundsAreDownloadedIntoTheFolderOfTheirTab() throws Exception {
        PasteActivity paste = open();
        click(paste, R.id.itemBackground);
        // Tab 1 is Free Style, whose file lands straight in the files folder. Tab 2 is Beach,
        // whose file lands in country_images/Beach.
        selectTab(paste, 1);
        click(page(paste, "Free Style"), 0);
        File freeStyle = new File(app.getFilesDir(), "free_blue.png");
        awaitFile(freeStyle);
        assertEquals(Color.rgb(63, 81, 181), backgroundOf(paste).getPixel(5, 5));

        selectTab(paste, 2);
        click(page(paste, "Beach"), 0);
        File beach = new File(app.getFilesDir(), "country_images/Beach/beach_sand.png");
        awaitFile(beach);
        assertEquals(SAND, backgroundOf(paste).getPixel(5, 5));
        // The download dialog reports success in its status text.
        assertEquals(app.getString(R.string.download_successfully),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void backgroundTabsFollowTheirTitles() throws Exception {
        PasteActivity paste = open();
        click(paste, R.id.itemBackground);
        // The panel's view made again (as back from the back stack) shows each tab once.
        Fragment panel = paste.getSupportFragmentManager().findFragmentById(R.id.flPanel);
        // Detaching and attaching rebuilds the panel's view while keeping the fragment, which is
        // how a return from the back stack recreates it.
        paste.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        paste.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        idle();
        ViewPager pager = paste.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // New titles give pages of the new categories.
        ((TabPagerAdapter) pager.getAdapter()).setTitles(Arrays.asList("City", "Local"));
        idle();
        RecyclerView city = page(paste, "City");
        waitFor(() -> city.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aDownloadCutOffPartwayLeavesNoFile() throws Exception {
        // Port 0 lets the system pick a free port. The thread serves every connection until accept
        // throws, which happens once cut is closed further down.
        ServerSocket cut = new ServerSocket(0);
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // The first part of the answer, then the connection drops.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the test JVM alive if it is still blocked in accept.
        serve.setDaemon(true);
        serve.start();
        // Only the country catalogue is redirected, from this run's server to the cut-off one, so
        // just the Beach download meets the dropped connection.
        AppSettings.setCountryBackgroundJson(AppSettings.getCountryBackgroundJson().replace(server.baseUrl(), "http://127.0.0.1:" + cut.getLocalPort() + "/"));
        PasteActivity paste = open();
        click(paste, R.id.itemBackground);
        selectTab(paste, 2);
        click(page(paste, "Beach"), 0);
        // A toast signals that the failure was handled; afterwards no partial file may remain at
        // the target path.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        cut.close();
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "country_images/Beach/beach_sand.png").exists());
    }

    @Test
    public void offlineDownloadReportsTheMissingConnection() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PasteActivity paste = open();
        click(paste, R.id.itemBackground);
        selectTab(paste, 2);
        click(page(paste, "Beach"), 0);
        // No waiting is needed: the toast is already there after the click's idle, and no download
        // dialog stays open.
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(app.getFilesDir(), "country_images/Beach/beach_sand.png").exists());
    }

    @Test
    public void stickerPanelAddsTheTappedStickerOfTheChosenCategory() throws Exception {
        PasteActivity paste = open();
        click(paste, R.id.itemSticker);
        RecyclerView categories = paste.findViewById(R.id.recyclerStickerCategory);
        // Nine categories, of which index 3 is Glass.
        assertEquals(9, categories.getAdapter().getItemCount());
        assertEquals("Glass", ((TextView) item(categories, 3).findViewById(R.id.tvCategoryName)).getText().toString());
        click(categories, 3);
        click(paste.findViewById(R.id.recyclerSticker), 1);
        DrawableSticker sticker = (DrawableSticker) ((StickerView) paste.findViewById(R.id.stickerView)).getCurrentSticker();
        Bitmap glass = ((BitmapDrawable) sticker.getDrawable()).getBitmap();
        // Pixel (32, 32) is inside the sticker's coloured shape, while corner pixel (1, 1) must
        // stay fully transparent.
        assertEquals(Color.rgb(0, 188, 212), glass.getPixel(32, 32));
        assertEquals(0, Color.alpha(glass.getPixel(1, 1)));
    }

    @Test
    public void textPanelStylesTheTextSticker() throws Exception {
        PasteActivity paste = open();
        click(paste, R.id.itemText);
        TextSticker text = (TextSticker) ((StickerView) paste.findViewById(R.id.stickerView)).getCurrentSticker();
        ((EditText) paste.findViewById(R.id.edtText)).setText("Hello");
        assertEquals("Hello", text.getText());
        View bold = paste.findViewById(R.id.imgBold);
        // The bold button is rendered before and after the click, to check that its look shows the
        // state.
        int off = render(bold).getPixel(bold.getWidth() / 2, bold.getHeight() / 2);
        click(paste, R.id.imgBold);
        // Bold on looks other than off.
        assertNotEquals(off, render(bold).getPixel(bold.getWidth() / 2, bold.getHeight() / 2));
        click(paste, R.id.imgUnderline);
        click(paste, R.id.imgStrikeThrough);
        click(paste, R.id.imgItalic);
        click(paste, R.id.imgAlignLeft);
        // Masking checks only these three bits, so other paint flags set on the sticker do not
        // matter.
        int flags = Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
        assertEquals(flags, text.getPaintFlags() & flags);
        assertEquals(Typeface.ITALIC, text.getTypefaceStyle());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getTextAlign());

        click(paste, R.id.imgTextColor);
        pickColour(Color.GREEN);
        click(paste, R.id.imgBgColor);
        pickColour(Color.BLACK);
        assertEquals(Color.GREEN, text.getTextColor());
        assertEquals(Color.BLACK, text.getBackgroundColor());

        // The width is read before the font change, to compare with the width afterwards.
        int width = text.getDrawable().getBounds().width();
        click(paste, R.id.imgFont);
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView fontList = fonts.findViewById(R.id.rvFonts);
        // Index 0 is DejaVuSansMono, the monospaced font expected to be applied.
        assertEquals("DejaVuSansMono", ((TextView) item(fontList, 0).findViewById(R.id.tvText)).getText().toString());
        View first = item(fontList, 0), second = item(fontList, 1);
        // A second tap before the list is laid out again picks nothing.
        first.performClick();
        second.performClick();
        idle();
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The monospaced font gives the text another width.
        assertNotEquals(width, text.getDrawable().getBounds().width());

        // The panel's text settings survive being parcelled, alignment included.
        Parcel parcel = Parcel.obtain();
        // Writing leaves the parcel's position at the end, so it is rewound to 0 before reading
        // the copy back.
        new TextInfo(text).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TextInfo copy = TextInfo.CREATOR.createFromParcel(parcel);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, copy.getAlignment());
        assertEquals(Color.BLACK, copy.getBackgroundColor());
        assertTrue(copy.isItalic());
    }

    @Test
    public void imageToolsDuplicateAndFlipOnlyTheSelectedPhoto() throws Exception {
        writeCutOut("Photo_Cut_1.png", 1_000_000L);
        PasteActivity paste = open();
        StickerView canvas = paste.findViewById(R.id.stickerView);
        click(paste.findViewById(R.id.recyclerPhoto), 0);
        PasteActivity.PhotoDrawable photo = (PasteActivity.PhotoDrawable) canvas.getCurrentSticker().getDrawable();
        // The flip comes before the duplicate, so the copy inherits flipVertical. The later
        // horizontal flip applies only to the selected copy.
        click(paste, R.id.imgFlipVer);
        click(paste, R.id.imgDuplicate);
        PasteActivity.PhotoDrawable copy = (PasteActivity.PhotoDrawable) canvas.getCurrentSticker().getDrawable();
        assertNotSame(photo, copy);
        // Both share the same original bitmap, so a duplicate does not copy the picture.
        assertSame(photo.original, copy.original);
        assertTrue(copy.flipVertical);
        click(paste, R.id.imgFlipHor);
        assertTrue(copy.flipHorizontal);
        assertFalse(photo.flipHorizontal);

        // With a text selected the tools leave everything as it is.
        click(paste, R.id.itemText);
        click(paste, R.id.imgFlipHor);
        click(paste, R.id.imgDuplicate);
        assertTrue(canvas.getCurrentSticker() instanceof TextSticker);
        assertTrue(copy.flipHorizontal);
    }

    @Test
    public void filterGoesOnTheSelectedPhotoAndTheOverlayOverThePicture() throws Exception {
        writeCutOut("Photo_Cut_1.png", 1_000_000L);
        PasteActivity paste = open();
        StickerView canvas = paste.findViewById(R.id.stickerView);
        click(paste.findViewById(R.id.recyclerPhoto), 0);
        PasteActivity.PhotoDrawable photo = (PasteActivity.PhotoDrawable) canvas.getCurrentSticker().getDrawable();
        click(paste, R.id.itemFilter);
        RecyclerView filters = paste.findViewById(R.id.recyclerEffects);
        // Filter 5 makes red equal green at a once pure-red pixel, which shows a grey result. The
        // original stays pure red.
        click(filters, 5);
        int mono = photo.bitmap.getPixel(10, 30);
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.RED, photo.original.getPixel(10, 30));
        click(filters, 0);
        // Filter 0 puts back the original bitmap itself, not a copy.
        assertSame(photo.original, photo.bitmap);

        click(paste, R.id.itemOverlay);
        item(paste.findViewById(R.id.recyclerFilters), 0).findViewById(R.id.img).performClick();
        ImageView overlay = paste.findViewById(R.id.imgPasteOverlay);
        // The overlay loads in the background, so the test polls for at most 500 idle calls until
        // a drawable is set.
        for (int i = 0; i < 500 && overlay.getDrawable() == null; i++) {
            idle();
        }
        int red = ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(1, 1);
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 50);
        paste.findViewById(R.id.tvNone).performClick();
        // Choosing none hides the overlay by setting its alpha to 0, and leaves the drawable in
        // place.
        assertEquals(0, overlay.getImageAlpha());
    }

    @Test
    public void fromHomeACutOutOnTwoBackgroundsWithStickerAndTextIsSaved() throws Exception {
        writeCutOut("Photo_Cut_1.png", 1_000_000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted before the click, so the home button starts the paste screen
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(com.cutewallpapersstudio.man.photo.editor.R.id.btnPaste).performClick();
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        StickerView canvas = paste.findViewById(R.id.stickerView);

        click(paste, R.id.itemBackground);
        click(page(paste, "Local"), 0);
        selectTab(paste, 2);
        // Beach is picked after Local, so the downloaded sand picture is the final background.
        click(page(paste, "Beach"), 0);
        awaitFile(new File(app.getFilesDir(), "country_images/Beach/beach_sand.png"));
        // btnOk closes the download dialog so the panel buttons can be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        // The cut-out goes to the top; its flipped copy stays in the middle.
        click(paste, R.id.itemAddMore);
        click(paste.findViewById(R.id.recyclerPhoto), 0);
        // For canvas height H, moving the centre by -H/4 puts the cut-out at H/4, the row named
        // top below. The duplicate then flipped stays near H/2.
        dragFromCentre(canvas, 0, -canvas.getHeight() / 4f);
        click(paste, R.id.imgDuplicate);
        click(paste, R.id.imgFlipHor);
        click(paste, R.id.itemSticker);
        click(paste.findViewById(R.id.recyclerSticker), 0);
        // The sticker goes to about 3H/4 and the text, dragged by 0.4H, to about 0.9H, inside the
        // bottom quarter that the pink count scans.
        dragFromCentre(canvas, 0, canvas.getHeight() / 4f);
        click(paste, R.id.itemText);
        ((EditText) paste.findViewById(R.id.edtText)).setText("Hi");
        dragFromCentre(canvas, 0, canvas.getHeight() * 0.4f);

        shadowOf(paste).clickMenuItem(R.id.action_save);
        // Saving starts ShareActivity with the saved file's path under EXTRA_IMAGE_PATH.
        Intent share = shadowOf(paste).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(share.getStringExtra(ShareActivity.EXTRA_IMAGE_PATH))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image has the canvas width, so positions scale from the canvas; rows are taken
        // as fractions of the saved height h.
        assertEquals(canvas.getWidth(), saved.getWidth());
        int h = saved.getHeight();
        assertTrue(near(saved.getPixel(2, 2), SAND));
        // The cut-out: red left of blue; the flipped copy: blue left of red.
        int top = h / 4;
        assertTrue(firstX(saved, top, Color.RED) < firstX(saved, top, Color.BLUE));
        assertTrue(firstX(saved, h / 2, Color.BLUE) < firstX(saved, h / 2, Color.RED));
        // A brown pixel on row 3h/4 shows the sticker placed there.
        assertTrue(firstX(saved, h * 3 / 4, Color.rgb(121, 85, 72)) >= 0);
        int pink = 0;
        for (int y = h * 3 / 4; y < h; y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                // Pixels near 0xFFFF4081 are counted in the bottom quarter, where the text was
                // dragged. More than 20 shows the text was drawn into the saved image.
                if (near(saved.getPixel(x, y), 0xFFFF4081)) pink++;
            }
        }
        assertTrue(pink > 20);
    }
}
