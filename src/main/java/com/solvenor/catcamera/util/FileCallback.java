package com.solvenor.catcamera.util;

/**
 * Result of writing a picture to a file.
 */
public interface FileCallback {
    void onSuccess();

    void onFailure();
}
