package com.solvenor.catcamera.frame.models;

/**
 * An overlay picture of the catalogue: a thumbnail and a full download address. The name is also
 * the file name it is saved under.
 */
public class Overlay {
    private String name;
    private String thumb;
    private String full;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFull() {
        return full;
    }
}
