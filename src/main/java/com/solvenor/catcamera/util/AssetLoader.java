/*
 * Static helpers, never instantiated, that list bundled font files and build sticker categories.
 * listFonts returns a copy of the fixed font array. loadStickerCategories scans each listed asset
 * folder, makes one icon per file whose thumb and full path are the same asset path, and gives the
 * category the image of its first sticker. The category built from the stored JSON is appended
 * last and gets no drawable.
 */
package com.solvenor.catcamera.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts and stickers that ship in the assets. Each sticker folder under assets/stickers is a
 * category of asset stickers; the stickers of the stored sticker JSON, downloaded on use, come last.
 */
public class AssetLoader {
    private static final String STICKER_DIR = "stickers";
    /**
     * Only the folders named here are scanned; a new folder under assets/stickers stays unused
     * until it is added.
     */
    private static final String[] STICKER_FOLDERS = {"shapes"};
    /**
     * The files under assets/fonts.
     */
    private static final String[] FONTS = {"DejaVuSansMono.ttf", "DejaVuSerifCondensed-Bold.ttf"};

    private AssetLoader() {
    }

    public static String[] listFonts() {
        // A copy, so a caller that changes the returned array cannot alter FONTS.
        return FONTS.clone();
    }

    public static List<StickerCategory> loadStickerCategories(Context context) {
        List<StickerCategory> categories = new ArrayList<>();
        // One IOException, from listing or from opening a drawable, stops the remaining folders
        // but keeps the categories already added, and the JSON category is still appended.
        try {
            for (String folder : STICKER_FOLDERS) {
                List<StickerIcon> icons = new ArrayList<>();
                // list returns bare file names, so the folder path is prefixed to form the asset
                // path.
                for (String file : context.getAssets().list(STICKER_DIR + "/" + folder)) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(file);
                    icon.setThumb(STICKER_DIR + "/" + folder + "/" + file);
                    icon.setFull(icon.getThumb());
                    icon.setFromAssets(true);
                    icons.add(icon);
                }
                // A folder with no files yields no category.
                if (!icons.isEmpty()) {
                    StickerCategory category = new StickerCategory();
                    category.setName(folder);
                    category.setDrawable(loadDrawable(context, icons.get(0).getFull()));
                    category.setList(icons);
                    categories.add(category);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The JSON category is built only when a stored value is non-empty.
        if (!TextUtils.isEmpty(AppSettings.getStickerJson())) {
            List<StickerIcon> icons = new Gson().fromJson(AppSettings.getStickerJson(), new TypeToken<List<StickerIcon>>() {
            }.getType());
            StickerCategory more = new StickerCategory();
            more.setName("more");
            more.setList(icons);
            categories.add(more);
        }
        return categories;
    }

    private static Drawable loadDrawable(Context context, String assetPath) throws IOException {
        // try-with-resources closes the stream; an open failure propagates to the caller's catch.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return Drawable.createFromStream(in, null);
        }
    }
}
