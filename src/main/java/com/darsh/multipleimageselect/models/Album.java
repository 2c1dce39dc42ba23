package com.darsh.multipleimageselect.models;

/**
 * One folder of the device's images: its name, and the path of its newest image as the cover.
 */
public class Album {

    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
