/*
 * Runs the scheduled job. After loading preferences it checks storage permission and two days of
 * inactivity, and only then starts a thread that queries the media store for images changed in the
 * last two days and posts a notification showing the newest. Each run on N and later schedules the
 * next run whether or not it scanned; earlier versions rely on the periodic job. The return value
 * of onStartJob tells the system whether that thread is still working.
 */
package com.melvirex.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

/*
 * Notification Job Service
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotifyJobService extends JobService {
    private final static String tag = NotifyJobService.class.getSimpleName();
    private static final String channelId = "remove_bg";

    public NotifyJobService() {
    }

    /**
     * finds the images modified in the last 2 days and shows a notification with the newest one
     */
    private void scanRecentImages(final JobParameters params) {
        // The work runs off the main thread, where job callbacks arrive, because the query and the
        // blocking image load in showNotification would stall it.
        new Thread(() -> {
            // get date last 2 days ago
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            // DATE_MODIFIED is in seconds, hence the division below.
            final String selection = MediaStore.Images.Media.DATE_MODIFIED + " > ?";
            // Example: at a current time of 1,000,000 s, the cutoff is 1,000,000 − 172,800 =
            // 827,200, so only images modified after that second match.
            String[] selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() / 1000 - 60 * 60 * 24 * 2)};

            Cursor cursorOld = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursorOld != null) {
                ArrayList<File> result = new ArrayList<>();
                int pathIndex = cursorOld.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
                // adds nothing and no notification is shown.
                cursorOld.moveToFirst();
                while (!cursorOld.isAfterLast()) {
                    String path = cursorOld.getString(pathIndex);
                    result.add(new File(path));
                    cursorOld.moveToNext();
                }
                cursorOld.close();

                // sort by modify date, newest first
                if (result.size() > 0) {
                    // Comparing file2 before file gives descending order: modification times of
                    // 100 and 200 put the 200 file first. A file that no longer exists reports 0
                    // and sorts last.
                    Collections.sort(result, (file, file2) -> Long.compare(file2.lastModified(), file.lastModified()));
                    showNotification(result.get(0).getAbsolutePath());
                }
            }
            // This is reached on every path of the thread, including a null cursor; false asks the
            // system not to retry this run.
            jobFinished(params, false);
        }).start();
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, "start job: " + System.currentTimeMillis());
        }

        // This must come before isInactiveLongEnough, which reads preferences and would throw
        // without it.
        SharedPrefsHelper.getInstance().init(getApplicationContext());
        // don't run job if not enough permission
        if (!CleanupJobScheduler.hasStoragePermission(getApplicationContext())) {
            // The denied path still schedules the next run, so the checks resume once permission
            // is granted.
            scheduleNextRun();
            return false;
        }

        // True only while the scan runs; it calls jobFinished when done.
        boolean scanning = CleanupJobScheduler.isInactiveLongEnough();
        if (scanning) {
            scanRecentImages(params);
        }
        scheduleNextRun();
        return scanning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, "stop job: " + System.currentTimeMillis());
        }
        // False means a run stopped by the system is not rescheduled; the next run comes from
        // scheduleNextRun or the periodic job.
        return false;
    }

    private void showNotification(String imgUrl) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "remove background notification", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        try {
            // The target activity is loaded by name; if it is absent, the ClassNotFoundException
            // branch skips the notification.
            Intent resultIntent = new Intent(getApplicationContext(), Class.forName("vn.dravatra.background.removebg.MainActivity"));
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );
            RemoteViews remoteViews;
            remoteViews = new RemoteViews(getPackageName(), R.layout.view_notification);

            // submit().get() blocks this worker thread until Glide decodes the file; a failed load
            // surfaces as ExecutionException and no notification is posted.
            Bitmap bitmap = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imgUrl)
                    .submit()
                    .get();

            remoteViews.setImageViewBitmap(R.id.img, bitmap);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_app_small)
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(resultPendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void scheduleNextRun() {
        // From N on, where the job is a one-off run, each run schedules the next one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        CleanupJobScheduler.scheduleJob(getApplicationContext());
    }
}
