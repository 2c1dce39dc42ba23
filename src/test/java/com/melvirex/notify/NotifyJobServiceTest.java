/*
 * Tests the reminder job that runs when the app has gone unused, under Robolectric. setUp grants
 * storage-read permission and registers an in-memory SQLite provider under the media store
 * authority. It also writes a real PNG to app storage, indexes that file as a just-modified
 * "Camera" image and initialises SharedPrefsHelper. Each test sets the last-open time through
 * LatestOpenAppStore and then starts NotifyJobService as the system would. An idle-enough app
 * makes the job scan on another thread, so the test polls until jobFinished before checking the
 * notification, its tap target and the rescheduled job. A recent open, or a faked SDK level of
 * N_MR1, takes the shorter path.
 */
package com.melvirex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotifyJobServiceTest {

    /** The device's picture index: rows of MediaStore.Images columns, queried with the caller's selection. */
    public static class Media extends ContentProvider {
        /**
         * In-memory table with only the three MediaStore columns setUp fills; any query the job
         * makes must use these column names or SQLite rejects it.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path opens an in-memory database, so each registered provider starts empty
            // and no rows carry over between tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI and hands projection, selection, arguments and sort order straight
            // to SQLite, so the job's own selection is evaluated as real SQL against this one
            // table.
            return db.query("images", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the caller's URI; a failed insert returns -1 from
            // SQLite, which would come back as a URI ending in "-1".
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update do nothing and report zero rows; the tests only insert and query.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the job starts, so a permission check in the service finds
        // READ_EXTERNAL_STORAGE held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Must come before the insert below: only after this do content resolver calls on
        // MediaStore URIs reach the Media database.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A real 40x30 PNG is written so the indexed path points at decodable image bytes rather
        // than a missing file.
        File png = new File(app.getExternalFilesDir(null), "recent.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, png.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        // MediaStore keeps DATE_MODIFIED in seconds, hence the division: 5,000 ms becomes 5.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Runs last in setup, so the helper is bound to this test's Application before the job or
        // the stores read preferences.
        SharedPrefsHelper.getInstance().init(app);
    }

    /** Starts the job the app scheduled, as the system would. */
    private ShadowJobService startScheduledJob() {
        // getPendingJob(0) below relies on scheduleJob using job id 0.
        CleanupJobScheduler.scheduleJob(app);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        // The first run is deferred two days: 2 × 86,400,000 = 172,800,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(2), job.getMinLatencyMillis());
        // Building and creating through Robolectric runs onCreate, so the service has a context
        // before onStartJob.
        NotifyJobService service = Robolectric.buildService(NotifyJobService.class).create().get();
        assertEquals(NotifyJobService.class.getName(), job.getService().getClassName());
        // Only the id and extras come from the pending job; every other argument is null or false,
        // which is all the service is expected to read.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // Only a scan holds the job until it calls jobFinished.
        assertEquals(CleanupJobScheduler.isInactiveLongEnough(), service.onStartJob(params));
        // The shadow lets callers poll getIsJobFinished while the scan thread works.
        return shadowOf(service);
    }

    @Test
    public void afterThreeDaysUnusedTheJobPostsAReminderThatOpensHome() throws Exception {
        // Three days back, so isInactiveLongEnough should hold and startScheduledJob expects
        // onStartJob to return true and start the scan.
        LatestOpenAppStore.setLatestOpenApp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        ShadowJobService job = startScheduledJob();
        // Waits at most 500 rounds of 50 ms real sleep plus 50 ms of main-looper time, about 25
        // seconds; idling the looper lets work the scan thread posts to the main thread run.
        for (int i = 0; i < 500 && !job.getIsJobFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("the scan thread never finished", job.getIsJobFinished());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The reminder is expected under notification id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull("no reminder posted", notification);
        assertEquals("remove_bg", notification.getChannelId());
        assertEquals(R.layout.view_notification, notification.contentView.getLayoutId());
        assertNotNull(manager.getNotificationChannel("remove_bg"));

        // Sending the content intent makes Robolectric record the activity start instead of
        // launching it, which getNextStartedActivity then returns.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The job reschedules itself for two days later.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    /**
     * One hour since the last open, so onStartJob is expected to return false without scanning,
     * and nothing is posted.
     */
    @Test
    public void recentlyOpenedAppGetsNoReminder() throws Exception {
        LatestOpenAppStore.setLatestOpenApp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        startScheduledJob();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void onAndroid7EachRunSchedulesTheNext() throws Exception {
        LatestOpenAppStore.setLatestOpenApp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        // The real level is saved so the finally block restores it; otherwise later tests in the
        // same process would see the faked level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // The one-off job has run, so none is pending as the service starts.
            JobScheduler scheduler = app.getSystemService(JobScheduler.class);
            scheduler.cancelAll();
            // Called with null parameters, so this path must not read them; on this SDK level the
            // service is expected to schedule its own next run.
            Robolectric.buildService(NotifyJobService.class).create().get().onStartJob(null);
            // The job the service queues again has id 0 and the same two-day delay.
            assertEquals(TimeUnit.DAYS.toMillis(2), scheduler.getPendingJob(0).getMinLatencyMillis());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
