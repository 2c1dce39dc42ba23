package com.solvenor.pastephoto.models;

/**
 * A background picture: a bundled asset, or a remote one with a thumbnail and a full download
 * address. The name is also the file name it is saved under.
 */
public class Background {
    private String name;
    private String thumb;
    private String full;
    private boolean fromAssets;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFull() {
        return full;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
