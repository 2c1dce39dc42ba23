package com.solvenor.catcamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
    public static void shareImage(Activity activity, String imagePath, String packageName, ShareActivity.ResultCallback callback) {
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

    private static final String PHOTO_FOLDER = "PhotoEditor";

    /**
     * A new file, named by the time, in the editor's folder of the shared Pictures folder.
     */
    public static String newPhotoPath() {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), PHOTO_FOLDER);
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Saves the view as it is drawn on screen.
     */
    public static void saveView(View view, String path, int quality, FileCallback callback) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            callback.onFailure();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveBitmap(view.getContext(), bitmap, path, quality, callback);
    }

    /**
     * A new file in the temp folder that clearTempFiles empties.
     */
    public static File createTempFile(Context context) {
        File dir = new File(context.getCacheDir(), TEMP_FOLDER);
        dir.mkdirs();
        return new File(dir, "temp_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Writes the bitmap as a JPEG, creating the folders on the way; a null bitmap fails.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path, int quality, FileCallback callback) {
        boolean saved = false;
        if (bitmap != null) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    // Catalogue files (filter lookup images, overlays, backgrounds, stickers) are kept in the
    // app's files directory under their names; the filter library loads lookup images from there.

    public static boolean filterExists(Context context, FilterItem filter) {
        return new File(context.getFilesDir(), filter.getNameBitmap()).exists();
    }

    public static void downloadFilter(Activity activity, FilterItem filter, DownloadListener listener) {
        download(activity, filter.getNameBitmap(), filter.getFull(), listener);
    }

    public static String getOverlayPath(Context context, Overlay overlay) {
        return new File(context.getFilesDir(), overlay.getName()).getAbsolutePath();
    }

    public static boolean overlayExists(Context context, Overlay overlay) {
        return new File(getOverlayPath(context, overlay)).exists();
    }

    public static void downloadOverlay(Activity activity, Overlay overlay, DownloadListener listener) {
        download(activity, overlay.getName(), overlay.getFull(), listener);
    }

    public static String getBackgroundPath(Context context, Background background) {
        return new File(context.getFilesDir(), background.getName()).getAbsolutePath();
    }

    public static boolean backgroundExists(Context context, Background background) {
        return new File(getBackgroundPath(context, background)).exists();
    }

    public static void downloadBackground(Activity activity, Background background, DownloadListener listener) {
        download(activity, background.getName(), background.getFull(), listener);
    }

    public static String getStickerPath(Context context, StickerIcon sticker) {
        return new File(context.getFilesDir(), sticker.getName()).getAbsolutePath();
    }

    public static boolean stickerExists(Context context, StickerIcon sticker) {
        return new File(getStickerPath(context, sticker)).exists();
    }

    public static void downloadSticker(Activity activity, StickerIcon sticker, DownloadListener listener) {
        download(activity, sticker.getName(), sticker.getFull(), listener);
    }

    /**
     * Fetches url into the files directory on a worker thread. Only onDownloadStarted and the
     * no-connection failure come on the caller's thread; a failed transfer leaves no file.
     */
    private static void download(Activity activity, String fileName, String url, DownloadListener listener) {
        listener.onDownloadStarted();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onDownloadFailed(true, "");
            return;
        }
        File file = new File(activity.getFilesDir(), fileName);
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        int progress = length > 0 ? (int) (total * 100 / length) : 0;
                        activity.runOnUiThread(() -> listener.onProgress(progress));
                    }
                }
                activity.runOnUiThread(listener::onDownloadCompleted);
            } catch (IOException e) {
                file.delete();
                activity.runOnUiThread(() -> listener.onDownloadFailed(false, e.getMessage()));
            }
        }).start();
    }

    public static String getFramePath(Context context, Frame frame) {
        return new File(context.getFilesDir(), frame.getName()).getAbsolutePath();
    }

    public static boolean frameExists(Context context, Frame frame) {
        return new File(getFramePath(context, frame)).exists();
    }

    public static void downloadFrame(Activity activity, Frame frame, DownloadListener listener) {
        download(activity, frame.getName(), frame.getFull(), listener);
    }
}
