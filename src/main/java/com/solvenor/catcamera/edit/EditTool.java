package com.solvenor.catcamera.edit;

/**
 * The transform tools of the photo editor.
 */
public enum EditTool {
    CROP, FLIP_VERTICAL, FLIP_HORIZONTAL, ROTATE
}
