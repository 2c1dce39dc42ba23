/*
 * Runs openCamera on an AlbumSelectActivity only once camera permission is held. The check method
 * either calls it at once or asks the system for the permission, and the result handler calls it
 * when the request tagged with this class's code comes back granted.
 */
package com.darsh.multipleimageselect.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AlbumSelectActivityPermissionsDispatcher {

    private static final int REQUEST_OPENCAMERA = 0;

    private static final String[] PERMISSION_OPENCAMERA
            = new String[] {"android.permission.CAMERA"};

    private AlbumSelectActivityPermissionsDispatcher() {
    }

    static void onRequestPermissionsResult(AlbumSelectActivity target, int requestCode,
            int[] grantResults) {
        // Results for any other request code are ignored, and a denied request calls nothing.
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            default:
                break;
        }
    }

    static void openCameraWithPermissionCheck(AlbumSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA,
                    REQUEST_OPENCAMERA);
        }
    }
}
