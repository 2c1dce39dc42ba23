/*
 * Robolectric tests for the share screen, each opening it with an "image_path" extra that points
 * at a freshly saved photo. setUp initialises the preference store and writes the picture; open()
 * builds a new, fully set-up ShareActivity each time it is called. Calling open() twice in a test
 * gives a second screen that reads the same stored settings, such as the rated flag, the
 * rate-dialog choice and the interstitial timing. That is how the tests check behaviour across
 * visits. The tests cover the chooser and direct-share intents, the feedback and ads slots, the
 * rate dialog and the home and back flow.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.tormezo.InterstitialAdManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import lib.feedback.ui.FeedbackFragment;
import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Application context used by setUp, by open() and for the content resolver and package
     * manager checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every test shares this file: its absolute path is both the extra handed to the screen and
     * the text the screen must show.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        // The splash opens the settings store before any editor saves.
        PreferenceStore.getInstance().init(context);
        // Where the editors save.
        image = new File(FileUtil.newPhotoPath());
        // The save folder may not exist in a fresh sandbox, so it is created before the picture is
        // written.
        image.getParentFile().mkdirs();
        // A 40 by 30 picture whose two halves are both red; only its bytes matter to the share
        // checks.
        save(halves(40, 30, Color.RED, Color.RED), image);
    }

    private ShareActivity open() {
        Intent intent = new Intent(context, ShareActivity.class).putExtra("image_path", image.getAbsolutePath());
        // setup() runs create, start, resume and visible, so the layout and any dialog or fragment
        // shown at startup exist when this returns.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageAndSharesItThroughTheChooserOrToAnInstalledApp() throws Exception {
        ShareActivity share = open();
        assertEquals(image.getAbsolutePath(), ((TextView) share.findViewById(R.id.tvFilePath)).getText().toString());
        ImageView preview = share.findViewById(R.id.img);
        // The preview loads off the main thread, so the loop sleeps 20 ms and drains the main
        // looper to deliver posted results. It gives up after 500 rounds, about 10 seconds, so it
        // cannot hang.
        for (int i = 0; i < 500 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());

        share.findViewById(R.id.more).performClick();
        // getNextStartedActivity removes the recorded intent, so each check uses up one start, and
        // a later null means nothing new started.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.man.photo.editor.provider", uri.getAuthority());
        // The app's FileProvider serves the saved file under that URI.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // The display name from the resolver must match the saved file's name, which proves
            // the URI maps to that file.
            assertTrue(cursor.moveToFirst());
            assertEquals(image.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Byte-for-byte comparison of the provider's stream with the file on disk.
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }

        // WhatsApp is not installed: nothing starts and the toast names the button's app.
        share.findViewById(R.id.whatsapp).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals("Please install WhatsApp to use this feature", ShadowToast.getTextOfLatestToast());

        // An installed app gets the file directly.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // Registering the activity together with an ACTION_SEND image filter lets the package
        // manager resolve that package, so the button treats the app as installed.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        share.findViewById(R.id.facebook).performClick();
        Intent direct = shadowOf(share).getNextStartedActivity();
        // The direct share names the package instead of going through a chooser, and it carries
        // the same URI the chooser did.
        assertEquals("com.facebook.katana", direct.getPackage());
        assertEquals(uri, direct.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void feedbackFormShowsUntilSentThenTheAdsSlot() throws Exception {
        // Starting unrated makes the screen show the feedback form instead of the ads slot.
        AppSettings.setRated(false);
        ShareActivity share = open();
        View ads = share.findViewById(R.id.flAds);
        View feedback = share.findViewById(R.id.flFeedback);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.VISIBLE, feedback.getVisibility());

        FeedbackFragment form = (FeedbackFragment) share.getSupportFragmentManager().findFragmentById(R.id.flFeedback);
        // The form's children are taken by index, 1 being the text field and 2 the send button, so
        // reordering the form's layout breaks these casts.
        ViewGroup fields = (ViewGroup) form.getView();
        ((EditText) fields.getChildAt(1)).setText("Nice app");
        fields.getChildAt(2).performClick();
        // Sending stores the rated flag and swaps the two slots on the same screen, without
        // reopening it.
        assertTrue(AppSettings.isRated());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(View.GONE, feedback.getVisibility());

        // Once rated, the next visit goes straight to the ads slot.
        ShareActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.flAds).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.flFeedback).getVisibility());
        // When rated, the form fragment is never added, not merely hidden.
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.flFeedback));
        // The banner leaves room for the picture and the share buttons.
        assertTrue(again.findViewById(R.id.img).getGlobalVisibleRect(new Rect()));
        assertTrue(again.findViewById(R.id.facebook).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void rateDialogComesBackAfterLaterButNotAfterNoThanks() {
        open();
        // With default settings the rate dialog shows as the screen opens, so the latest dialog is
        // that one.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The negative button is the choice after which the dialog shows again on the next visit.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click and dismiss callbacks posted to the main looper, so the choice is
        // stored before the next open().
        shadowOf(Looper.getMainLooper()).idle();

        open();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rate, again);
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        open();
        // The latest dialog is still the earlier one, which means the third visit showed none.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeClearsTempFilesShowsTheInterstitialThenOpensHome() throws Exception {
        // A leftover editor file in the cache's temp folder; pressing home must delete it.
        File temp = new File(context.getCacheDir(), "temp/crop.png");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        // Ads loaded as the splash loads them; no ad was shown before.
        InterstitialAdManager2.getInstance().loadAds(context);
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAdManager2.getInstance().setLastShownTime(0);

        ShareActivity share = open();
        shadowOf(share).clickMenuItem(R.id.home);
        assertFalse(temp.exists());
        // The loading dialog shows first, and no screen has started yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Advancing the main looper clock by one second runs the delayed step that hides the
        // loading dialog and opens home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading.isShowing());
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly: new task plus clear top, and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(share.isFinishing());

        // Back right after an ad: the interval has not passed, so the screen closes at once.
        ShareActivity other = open();
        // The ad was shown just now, so back skips the loading dialog and starts nothing.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
