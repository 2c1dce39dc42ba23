/*
 * Makes setAsWallpaper wait for the SET_WALLPAPER permission. The request call either proceeds at
 * once or asks the system for the permission. The activity must pass its permission result to
 * handlePermissionResult, which proceeds only for request code 1 with a granted result.
 */
package com.solvenor.catcamera.myphoto;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class WallpaperPermissions {

    private static final String[] WALLPAPER_PERMISSIONS = {Manifest.permission.SET_WALLPAPER};

    private static final int WALLPAPER_REQUEST_CODE = 1;

    private WallpaperPermissions() {}

    static void requestWallpaperPermission(PreviewImageActivity activity) {


        if (PermissionUtils.hasSelfPermissions(activity,WALLPAPER_PERMISSIONS)) {
            activity.setAsWallpaper();
        } else {
            ActivityCompat.requestPermissions(activity, WALLPAPER_PERMISSIONS, WALLPAPER_REQUEST_CODE);
        }
    }

    static void handlePermissionResult(PreviewImageActivity activity, int requestCode, int[] grantResults) {
        // A denial, or a result for any other request code, does nothing.
        if (requestCode == WALLPAPER_REQUEST_CODE && PermissionUtils.verifyPermissions(grantResults)) {
            activity.setAsWallpaper();
        }
    }
}
