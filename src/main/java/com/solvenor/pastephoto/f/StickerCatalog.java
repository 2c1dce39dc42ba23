/*
 * Builds the sticker categories from bundled asset folders, one per fixed category in a fixed
 * order. Each file in a folder becomes an icon whose thumb and full paths are both its asset path.
 * Category icons are then taken from a resource typed array by position, so the array's order must
 * match the order in which the categories are added.
 */
package com.solvenor.pastephoto.f;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {

    public static List<StickerCategory> loadStickerCategories(Context context) {
        List<StickerCategory> list = new ArrayList<>();
        list.add(buildStickerCategory(context, "Hair Styles", "stickers/hair"));
        list.add(buildStickerCategory(context, "Beard", "stickers/beard"));
        list.add(buildStickerCategory(context, "Mustache", "stickers/mustache"));
        list.add(buildStickerCategory(context, "Glass", "stickers/glass"));
        list.add(buildStickerCategory(context, "Cap", "stickers/cap"));
        list.add(buildStickerCategory(context, "Suit", "stickers/suit"));
        list.add(buildStickerCategory(context, "Tattoo", "stickers/tattoo"));
        list.add(buildStickerCategory(context, "Abs", "stickers/abs"));
        list.add(buildStickerCategory(context, "Chest", "stickers/chest"));

        // Entry i of the array gives the icon for category i, and ic_sticker is used when that
        // entry has no resource.
        TypedArray array = context.getResources().obtainTypedArray(AppResources.array.sticker_category_icons);
        for (int i = 0; i < list.size(); i++) {
            Drawable drawable = ContextCompat.getDrawable(context, array.getResourceId(i, AppResources.drawable.ic_sticker));
            list.get(i).setDrawable(drawable);
        }
        // The TypedArray is released once every category has its drawable.
        array.recycle();

        return list;
    }
    /**
     * Returns null for a null context; an I/O error is printed and still returns the category,
     * with only its name set.
     */
    private static StickerCategory buildStickerCategory(Context context, String name, String assetFolder) {
        if (context == null) return null;

        StickerCategory category = new StickerCategory();
        category.setName(name);

        try {
            String[] fileList = context.getAssets().list(assetFolder);

            List<StickerIcon> items = new ArrayList<>();
            // A missing or empty folder leaves the category's list unset rather than setting an
            // empty list.
            if (fileList != null && fileList.length > 0) {
                for (String file : fileList) {
                    StickerIcon icon = new StickerIcon();
                    icon.setName(file);
                    icon.setThumb(assetFolder + "/" + file);
                    icon.setFull(assetFolder + "/" + file);
                    icon.setFromAssets(true);
                    items.add(icon);
                }

                category.setList(items);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return category;
    }

}
