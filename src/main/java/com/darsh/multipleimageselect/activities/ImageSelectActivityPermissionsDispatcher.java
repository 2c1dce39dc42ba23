/*
 * Runs takePhoto on an ImageSelectActivity only once camera permission is held. The check method
 * either calls it at once or asks the system for the permission, and the result handler calls it
 * when the request tagged with this class's code comes back granted.
 */
package com.darsh.multipleimageselect.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImageSelectActivityPermissionsDispatcher {

    private static final int REQUEST_TAKEPHOTO = 1;

    private static final String[] PERMISSION_TAKEPHOTO
            = new String[] {"android.permission.CAMERA"};

    private ImageSelectActivityPermissionsDispatcher() {
    }

    static void onRequestPermissionsResult(ImageSelectActivity target, int requestCode,
            int[] grantResults) {
        // Results for any other request code are ignored, and a denied request calls nothing.
        switch (requestCode) {
            case REQUEST_TAKEPHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhoto();
                }
                break;
            default:
                break;
        }
    }

    static void takePhotoWithPermissionCheck(ImageSelectActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO,
                    REQUEST_TAKEPHOTO);
        }
    }
}
