/*
 * Schedules the image-notification job and provides the two checks the job runs before doing work:
 * whether storage can be read, and whether the stored last-open time is at least two days old. The
 * same two-day interval serves as both the job timing and the inactivity threshold.
 */
package com.melvirex.notify;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

/*
 * Schedule Service
 */

public class CleanupJobScheduler {

    private static final int JOB_ID = 0;
    private static final long INTERVAL_MS = TimeUnit.DAYS.toMillis(2);

    public static boolean hasStoragePermission(Context context) {
        int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ComponentName serviceName = new ComponentName(context, NotifyJobService.class);
        // JobScheduler replaces any pending job with the same id, so calling this again keeps a
        // single scheduled job.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(INTERVAL_MS);
        } else {
            builder.setPeriodic(INTERVAL_MS);
        }

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public static boolean isInactiveLongEnough() {
        final long latestOpenApp = LatestOpenAppStore.getLatestOpenApp();
        // fresh install, no opening app time yet
        if (latestOpenApp == 0) return false;
        // Example: if the app was opened at time t, then at t + 172,800,000 ms this returns true,
        // and one millisecond earlier it returns false.
        return System.currentTimeMillis() - latestOpenApp >= INTERVAL_MS;
    }
}
