package com.darsh.multipleimageselect.helpers;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The images picked so far, in the order they were picked, shared by the album and image screens.
 * The same image may be in it several times.
 */
public class ImagesCache {

    private static final ImagesCache sInstance = new ImagesCache();

    private final List<Image> mImages = new ArrayList<>();

    private ImagesCache() {
    }

    public static ImagesCache getInstance() {
        return sInstance;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public boolean contains(String path) {
        for (Image image : mImages) {
            if (image.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
