package com.solvenor.catcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;

import java.io.File;

/**
 * File helpers of the editors: sharing a saved image and the temporary files of a session.
 */
public class FileUtil {
    private static final String TEMP_FOLDER = "temp";

    private FileUtil() {
    }

    /**
     * Shares the image through a content URI of the app's FileProvider: to the given app, or
     * through the system chooser when packageName is null. When the app is not installed nothing
     * is started and callback is told instead.
     */
    public static void downloadFile(Activity activity, String imagePath, String packageName, ShareActivity.ResultCallback callback) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName == null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            return;
        }
        intent.setPackage(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Deletes the files of the app's temp folder in its cache directory.
     */
    public static void clearTempFiles(Context context) {
        File[] files = new File(context.getCacheDir(), TEMP_FOLDER).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
