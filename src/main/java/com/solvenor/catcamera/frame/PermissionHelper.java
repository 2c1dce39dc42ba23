/*
 * Asks for storage read and write permissions for FrameEditActivity. It calls
 * onStoragePermissionGranted at once when both are already held, or later from the permission
 * result once the user grants both.
 */
package com.solvenor.catcamera.frame;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * A helper to request storage permissions and handle the user's response to them.
 */
final class PermissionHelper {

    /**
     * handlePermissionResult ignores results that arrive with any other request code.
     */
    private static final int REQUEST_CODE = 0;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionHelper() {
    }

    static void requestStoragePermission(FrameEditActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,  REQUEST_CODE);
        }
    }

    static void handlePermissionResult(FrameEditActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // True only when every result is granted; on any denial nothing is called, so the
            // activity gets no callback.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.onStoragePermissionGranted();

            }
        }
    }
}
