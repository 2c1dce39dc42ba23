package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

/**
 * A filter: a config string, or a lookup image named by nameBitmap that is downloaded from full
 * into the files directory. The built-in filters are made from a name and a config; the
 * catalogue's are read from JSON.
 */
public class FilterItem {
    private String name;
    private String config;
    private String nameBitmap;
    private String thumbnail;
    private String full;
    private boolean pro;
    private transient Bitmap bitmap;

    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFull() {
        return full;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
