package com.example.samplestickerapp.stickermaker.erase.erase;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the cut-outs are saved: PNG files in a folder of the shared Pictures directory, named
 * with "_Cut_" so that the paste screen lists them.
 */
public class AppStorage {
    public static File outputDir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "CutOut");

    /**
     * Creates the output folder if it is missing.
     */
    public static void init() {
        outputDir.mkdirs();
    }

    /**
     * A new file path in the output folder, named after the current time.
     */
    public static String createFilePath() {
        return new File(outputDir, "Photo_Cut_" + System.currentTimeMillis() + ".png").getAbsolutePath();
    }

    /**
     * Writes the bitmap as PNG, keeping its transparency, and tells the listener whether it
     * worked.
     */
    public static void saveBitmap(String path, Bitmap bitmap, SaveResultListener listener) {
        boolean saved = false;
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        listener.onSaveResult(saved);
    }
}
