/*
 * Handles downloaded and bundled images for backgrounds and stickers. A download streams a URL
 * into a file in the app's internal files directory, either at its top level or under
 * country_images/<dir>, and a file that exists there is treated as downloaded. Downloads run on a
 * new thread, and progress, completion and failure are posted back to the activity's UI thread
 * through a DownloadListener. The class also seeds the JSON catalogs in AppSettings from bundled
 * assets, parses a country's backgrounds out of that JSON and lists the backgrounds bundled under
 * the Background assets folder.
 */
package com.solvenor.pastephoto.f;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.e.DownloadListener;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BackgroundManager {
    private static final String COUNTRY_IMAGES_DIR = "country_images";
    /**
     * A background counts as downloaded when a file with its name exists at the top level of the
     * files directory; downloadToFile deletes the file after an I/O error so that a partial file
     * does not count.
     */
    public static boolean isBackgroundDownloaded(Context context, Background background) {
        File file = new File(context.getFilesDir(), background.getName());
        return file.exists();
    }

    public static String getBackgroundPath(Context context, Background background) {
        File file = new File(context.getFilesDir(), background.getName());
        return file.getAbsolutePath();
    }

    public static void initFirebase(Context context) {
        FirebaseApp.initializeApp(context);
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no connected active
     * network; downloadToFile checks this before it starts a thread.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
        return false;
    }


    /**
     * Seeds a catalog only when its stored value is empty, which also covers a key never set,
     * since strings default to "". If an asset read fails, readAssetText returns null,
     * PreferenceStore.put stores nothing for null, and the next call tries again.
     */
    public static void loadDefaultJsons(Context context) {
        if (TextUtils.isEmpty(AppSettings.getRemoveBackgroundJson())) {
            AppSettings.setRemoveBackgroundJson(readAssetText(context, "removebgbackgrounds.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getStickerJson())) {
            AppSettings.setStickerJson(readAssetText(context, "newsticker.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getCountryBackgroundJson())) {
            AppSettings.setCountryBackgroundJson(readAssetText(context, "country_images.json"));
        }
    }


    public static void downloadBackground(Activity activity, Background background, DownloadListener listener) {
        downloadFile(activity, background.getName(), background.getFull(), listener);
    }

    public static String getStickerPath(Context context, StickerIcon sticker) {
        File file = new File(context.getFilesDir(), sticker.getName());
        return file.getAbsolutePath();
    }

    /**
     * The name "Free Style" saves to the top level of the files directory, like
     * downloadBackground. Any other name saves under country_images/<dirName>, which is created if
     * missing; for example, "Japan" with a background named a.jpg gives
     * files/country_images/Japan/a.jpg.
     */
    public static void downloadBackgroundTo(Activity activity, String dirName, Background background, DownloadListener listener) {
        if(dirName.equals("Free Style")) {
            downloadFile(activity, background.getName(), background.getFull(), listener);
            return;
        }
        File outFile = new File(getOrCreateDir(activity, dirName), background.getName());
        downloadToFile(activity, outFile, background.getFull(), listener);
    }

    /**
     * Sizes the buffer from available() and reads it with a single read call, then decodes the
     * bytes as UTF-8; it returns null on an I/O error.
     */
    public static String readAssetText(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean isStickerDownloaded(Context context, StickerIcon sticker) {
        File file = new File(context.getFilesDir(), sticker.getName());
        return file.exists();
    }
    public static void downloadSticker(Activity activity, StickerIcon sticker, DownloadListener listener) {
        downloadFile(activity, sticker.getName(), sticker.getFull(), listener);
    }

    /**
     * Resolves the files directory through the application context, so the target matches the
     * paths built by getBackgroundPath and getStickerPath.
     */
    private static void downloadFile(Activity activity, String fileName, String downloadUrl, DownloadListener listener) {
        File file = new File(activity.getApplicationContext().getFilesDir(), fileName);
        downloadToFile(activity, file, downloadUrl, listener);
    }
    /**
     * Creates country_images under the files directory on first use and returns it whether or not
     * it already existed.
     */
    public static File getCountryImagesDir(Context context) {
        File dir = new File(context.getFilesDir(), COUNTRY_IMAGES_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * onDownloadStart runs on the caller's thread before anything else. With no network, the
     * failure result is reported at once with an empty message and no thread is started. Otherwise
     * all later callbacks are posted to the activity's UI thread.
     */
    private static void downloadToFile(Activity activity, File file, String downloadUrl, DownloadListener listener) {
        if (listener != null) {
            listener.onDownloadStart();
        }
        if (!isNetworkAvailable(activity)) {
            if (listener != null) {
                listener.onDownloadResult(false, "");
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    URLConnection connection = url.openConnection();
                    // This is -1 when the server gives no length, and progress is then skipped.
                    final int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    OutputStream output = new FileOutputStream(file);

                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress.... (none while the size is unknown)
                        if (listener != null && fileLength > 0) {
                            // Copies the running total into a new local so the posted Runnable
                            // captures this iteration's value.
                            long finalTotal = total;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The total is a long, so total*100 cannot overflow for large
                                    // files; for example, 512000 of 1024000 bytes gives
                                    // 51200000/1024000 = 50 percent.
                                    listener.onDownloadProgress((int) (finalTotal * 100 / fileLength));
                                }
                            });
                        }

                        output.write(data, 0, count);
                    }
                    // The streams are closed before completion is posted, so the file is fully
                    // written when the listener sees onDownloadComplete.
                    output.flush();
                    output.close();
                    input.close();
                    // Success is reported only through onDownloadComplete; onDownloadResult is
                    // used here only for failures.
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A partly written file would later count as downloaded.
                    file.delete();
                    // The failure and the exception message are delivered on the UI thread, after
                    // the file has been deleted.
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadResult(false, ex.getMessage());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Creates the country directory as a side effect, even when only a path is wanted.
     */
    public static String getBackgroundFilePath(Context context, String countryName, String fileName) {
        File dir = getOrCreateDir(context, countryName);
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Returns an empty list for a null context, a missing or empty Background folder, or an I/O
     * error. Each entry holds only the asset file name and is marked as coming from assets.
     */
    public static List<Background> listBackgroundsFromAssets(Context context) {
        if (context == null) return new ArrayList<>();
        AssetManager assets = context.getAssets();
        if (assets == null) return new ArrayList<>();

        try {
            String[] files = assets.list("Background");
            if (files == null || files.length <= 0) {
                return new ArrayList<>();
            }
            List<Background> list = new ArrayList<>();
            for (String file : files) {
                Background bg = new Background();
                bg.setName(file);
                bg.setFromAssets(true);
                list.add(bg);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    public static File getOrCreateDir(Context context, String dirName) {
        File rootDir = getCountryImagesDir(context);
        File dir = new File(rootDir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * Checks the file under country_images/<dirName> and creates that directory as a side effect.
     */
    public static boolean fileExists(Context context, String dirName, String fileName) {
        File dir = getOrCreateDir(context, dirName);
        File file = new File(dir, fileName);
        return file.exists();
    }

    /**
     * Expects a top-level object keyed by country whose value is an object of entries. Each entry
     * value becomes one Background and the entry keys are dropped; the list follows the JSON entry
     * order.
     */
    public static List<Background> parseBackgrounds(String json, String country) {
        List<Background> list = new ArrayList<>();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        JsonObject countryObject = jsonObject.getAsJsonObject(country);
        for (Map.Entry<String, JsonElement> entry : countryObject.entrySet()) {
            Background background = gson.fromJson(entry.getValue(), Background.class);
            list.add(background);
        }
        return list;
    }

}
