package com.solvenor.catcamera.util;

import android.content.Context;
import android.text.TextUtils;

import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.BackgroundManager;

/**
 * Seeds the editors' catalogues (filters, overlays, backgrounds) from the bundled assets when
 * they are missing or empty, so a value written later is kept.
 */
public class ConfigLoader {
    private ConfigLoader() {
    }

    public static void loadConfigs(Context context) {
        if (TextUtils.isEmpty(AppSettings.getFilterJson())) {
            AppSettings.setFilterJson(BackgroundManager.readAssetText(context, "filters.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getOverlayJson())) {
            AppSettings.setOverlayJson(BackgroundManager.readAssetText(context, "overlays.json"));
        }
        if (TextUtils.isEmpty(AppSettings.getBackgroundJson())) {
            AppSettings.setBackgroundJson(BackgroundManager.readAssetText(context, "backgrounds.json"));
        }
    }
}
