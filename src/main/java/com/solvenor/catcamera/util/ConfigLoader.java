package com.solvenor.catcamera.util;

import android.content.Context;
import android.text.TextUtils;

import com.solvenor.pastephoto.f.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Seeds the editors' catalogues (filters, overlays, backgrounds) from the bundled assets when
 * they are missing or empty, so a value written later is kept.
 */
public class ConfigLoader {
    private ConfigLoader() {
    }

    public static void loadConfigs(Context context) {
        if (TextUtils.isEmpty(AppSettings.getFilterJson())) {
            AppSettings.setFilterJson(readAsset(context, "filters.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getOverlayJson())) {
            AppSettings.setOverlayJson(readAsset(context, "overlays.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getBackgroundJson())) {
            AppSettings.setBackgroundJson(readAsset(context, "backgrounds.json"));
        }
    }

    private static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }
}
