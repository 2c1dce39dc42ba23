package vn.dravatra.background.removebg;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Runs MainActivity actions once their runtime permissions are granted, requesting them otherwise.
 */
final class PermissionUtils {

    /**
     * Each code is tied to its action only by the switch in onRequestPermissionsResult, not by its
     * name; for example, REQUEST_SAVE_IMAGE resumes pickImageFromGallery. Codes must stay
     * distinct.
     */
    private static final int REQUEST_WRITE_STORAGE = 0;
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int REQUEST_READ_WRITE_STORAGE = 2;
    private static final int REQUEST_OPEN_FOLDER = 3;
    private static final int REQUEST_SAVE_IMAGE = 4;
    private static final int REQUEST_TAKE_PHOTO = 5;

    /**
     * Each array is both the set checked and the set requested for one action, so granting it lets
     * that action run.
     */
    private static final String[] WRITE_STORAGE_CAMERA_PERMISSIONS = {
            WRITE_EXTERNAL_STORAGE,
            CAMERA
    };
    private static final String[] GALLERY_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CROP_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    private static final String[] SAVE_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    private static final String[] SHARE_PERMISSIONS = {
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = {
            CAMERA,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static helpers only; no instances.
     */
    private PermissionUtils() {
    }

    /**
     * Opens frames at once if both write storage and camera are granted; otherwise it asks, and
     * the action resumes in onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
     */
    static void requestWriteStoragePermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, WRITE_STORAGE_CAMERA_PERMISSIONS)) {
            activity.openFrames();
        } else {
            ActivityCompat.requestPermissions(activity, WRITE_STORAGE_CAMERA_PERMISSIONS, REQUEST_WRITE_STORAGE);
        }
    }

    static void requestReadWriteStoragePermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, GALLERY_PERMISSIONS)) {

            activity.openImageList();
        } else {
            ActivityCompat.requestPermissions(activity, GALLERY_PERMISSIONS, REQUEST_READ_STORAGE);
        }
    }

    static void requestCropPermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, CROP_PERMISSIONS)) {

            activity.openCutOutList();
        } else {
            ActivityCompat.requestPermissions(activity, CROP_PERMISSIONS, REQUEST_READ_WRITE_STORAGE);
        }
    }

    static void requestSavePermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, SAVE_PERMISSIONS)) {

            activity.openPasteActivity();
        } else {
            ActivityCompat.requestPermissions(activity, SAVE_PERMISSIONS, REQUEST_OPEN_FOLDER);
        }
    }

    static void requestSharePermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, SHARE_PERMISSIONS)) {

            activity.pickImageFromGallery();
        } else {
            ActivityCompat.requestPermissions(activity, SHARE_PERMISSIONS, REQUEST_SAVE_IMAGE);
        }
    }

    static void requestCameraPermission(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {

            activity.takePhoto();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Re-runs the action matching the request code only when verifyPermissions accepts the
     * results; on denial nothing happens and the user must tap again. Unknown codes are ignored.
     */
    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openFrames();
                }
                break;
            case REQUEST_READ_STORAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openImageList();
                }
                break;
            case REQUEST_READ_WRITE_STORAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCutOutList();
                }
                break;
            case REQUEST_OPEN_FOLDER:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openPasteActivity();
                }
                break;
            case REQUEST_SAVE_IMAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.pickImageFromGallery();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.takePhoto();
                }
                break;
        }

    }


}
