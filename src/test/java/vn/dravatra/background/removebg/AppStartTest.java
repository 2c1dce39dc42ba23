/*
 * Drives the app's launch as the platform would and checks the ad manager with loading switched
 * off. The first test resolves the manifest's launch intent, builds that activity, checks the
 * catalogues it stores in AppSettings and the job it schedules, then polls the main looper until
 * the splash starts the home screen, which it draws into target/home.png. The second test shows
 * one loaded interstitial on the shared InterstitialAdManager and records each load outcome its
 * listener reports. The splash steps must run in order, since the hand-off is only looked for
 * after the seeding checks.
 */
package vn.dravatra.background.removebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.solvenor.pastephoto.f.AppSettings;
import com.tormezo.InterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: the manifest's launcher runs the splash
 * to the home screen, and a picture of the home screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartTest {

    @Test
    public void launcherRunsSplashToHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The class name comes from the launch intent, so the test follows whichever activity the
        // manifest marks as launcher; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();

        // The splash seeds the catalogues and schedules the reminder job while its bar runs.
        assertTrue(AppSettings.getFilterJson().contains("\"config\""));
        // Each catalogue is checked only by its first character: a JSON array, or an object for
        // the country catalogue.
        assertTrue(AppSettings.getOverlayJson().startsWith("["));
        assertTrue(AppSettings.getBackgroundJson().startsWith("["));
        assertTrue(AppSettings.getRemoveBackgroundJson().startsWith("["));
        assertTrue(AppSettings.getCountryBackgroundJson().startsWith("{"));
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Exactly one job must be pending, so a second schedule would fail the test.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Back is swallowed during the splash.
        splash.get().onBackPressed();
        assertFalse(splash.get().isFinishing());

        // Up to 500 rounds, each sleeping 50 ms of real time and then advancing the paused main
        // looper by 200 ms, so both worker threads and delayed posts get to run; at most about 25
        // s real and 100 s of looper time.
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash never handed off", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must match exactly, so any extra flag on the hand-off intent fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.get().isFinishing());

        // Built from the intent the splash started, so home sees the same extras and flags.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        // The decor view's size comes from the w411dp-h891dp qualifier, laid out by setup.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file only shows that the PNG was written, not what it shows.
        assertTrue(out.length() > 0);
    }

    @Test
    public void disabledAdLoadingLoadsNoMoreAndSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        List<Boolean> results = new ArrayList<>();
        // Each load outcome is appended in order, so results gives the sequence of reports.
        ads.setLoadListener(results::add);
        ads.initAds(context);
        shadowOf(Looper.getMainLooper()).idle();
        // Disabled only after the idle above, so the first load has already reported.
        ads.setAdLoadDisabled(true);
        // A one-element array, so the lambda can increment the count.
        int[] closed = {0};
        // The loaded ad is shown and closes; no new load starts after it.
        ads.showInterstitial(context, () -> closed[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);
        // The first entry is the initial load; the false is what the manager reports once loading
        // is off and the closed ad would otherwise load again.
        assertEquals(Arrays.asList(true, false), results);
    }
}
