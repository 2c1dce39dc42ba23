package com.solvenor.pastephoto.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named group of stickers with the icon shown for it in the category strip.
 */
public class StickerCategory {
    private String name;
    private List<StickerIcon> list;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StickerIcon> getList() {
        return list;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
