package com.solvenor.catcamera.adapter.sticker.models;

import android.graphics.drawable.Drawable;

import com.solvenor.pastephoto.models.StickerIcon;

import java.util.List;

/**
 * A named group of stickers with the icon shown on its tab.
 */
public class StickerCategory {
    private final String name;
    private final Drawable drawable;
    private final List<StickerIcon> list;

    public StickerCategory(String name, Drawable drawable, List<StickerIcon> list) {
        this.name = name;
        this.drawable = drawable;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public List<StickerIcon> getList() {
        return list;
    }
}
