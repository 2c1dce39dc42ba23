/*
 * Gates six MainActivity actions behind runtime permissions. Each entry method checks its
 * permission array with the PermissionsDispatcher helper, then either runs the action at once or
 * asks the system for that array under a request code. The request code is the only state carried
 * across the permission dialog. The result handler maps the code back to its action and runs it
 * only when the grants pass verification. Nothing resumes unless the activity hands its permission
 * result to onRequestPermissionsResult.
 */
package vn.dravatra.background.removebg;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Runs MainActivity actions once their runtime permissions are granted, requesting them otherwise.
 */
final class PermissionUtils {

    /**
     * Each code is tied to its action by the switch in onRequestPermissionsResult. Codes must stay
     * distinct.
     */
    private static final int REQUEST_OPEN_FRAMES = 0;
    private static final int REQUEST_OPEN_IMAGE_LIST = 1;
    private static final int REQUEST_OPEN_CUT_OUT_LIST = 2;
    private static final int REQUEST_OPEN_PASTE = 3;
    private static final int REQUEST_PICK_IMAGE = 4;
    private static final int REQUEST_TAKE_PHOTO = 5;

    /**
     * Each array is both checked and requested, so the system dialog covers exactly the set that
     * hasSelfPermissions tested. The order of entries within an array does not change the check.
     */
    private static final String[] WRITE_STORAGE_CAMERA_PERMISSIONS = {
            WRITE_EXTERNAL_STORAGE,
            CAMERA
    };
    private static final String[] IMAGE_LIST_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CUT_OUT_LIST_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PASTE_PERMISSIONS = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PICK_IMAGE_PERMISSIONS = {
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds the same two permissions as WRITE_STORAGE_CAMERA_PERMISSIONS in the other order, so
     * taking a photo and opening frames need the same grants.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            CAMERA,
            WRITE_EXTERNAL_STORAGE
    };

    private PermissionUtils() {
    }

    /**
     * Opens frames at once if both write storage and camera are granted; otherwise it asks, and
     * the action resumes in onRequestPermissionsResult under REQUEST_OPEN_FRAMES.
     */
    static void openFramesWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, WRITE_STORAGE_CAMERA_PERMISSIONS)) {
            activity.openFrames();
        } else {
            ActivityCompat.requestPermissions(activity, WRITE_STORAGE_CAMERA_PERMISSIONS, REQUEST_OPEN_FRAMES);
        }
    }

    /**
     * Same pattern as the frames entry: with read and write storage granted, the image list opens
     * now; otherwise REQUEST_OPEN_IMAGE_LIST carries the action to the result handler.
     */
    static void openImageListWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, IMAGE_LIST_PERMISSIONS)) {

            activity.openImageList();
        } else {
            ActivityCompat.requestPermissions(activity, IMAGE_LIST_PERMISSIONS, REQUEST_OPEN_IMAGE_LIST);
        }
    }

    static void openCutOutListWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, CUT_OUT_LIST_PERMISSIONS)) {

            activity.openCutOutList();
        } else {
            ActivityCompat.requestPermissions(activity, CUT_OUT_LIST_PERMISSIONS, REQUEST_OPEN_CUT_OUT_LIST);
        }
    }

    static void openPasteActivityWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, PASTE_PERMISSIONS)) {

            activity.openPasteActivity();
        } else {
            ActivityCompat.requestPermissions(activity, PASTE_PERMISSIONS, REQUEST_OPEN_PASTE);
        }
    }

    static void pickImageFromGalleryWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, PICK_IMAGE_PERMISSIONS)) {

            activity.pickImageFromGallery();
        } else {
            ActivityCompat.requestPermissions(activity, PICK_IMAGE_PERMISSIONS, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Needs camera and write storage. If either is missing, the whole array is requested,
     * including a permission that was already granted.
     */
    static void takePhotoWithPermissionCheck(MainActivity activity) {

        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {

            activity.takePhoto();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Maps a request code back to its action. The action runs only if verifyPermissions accepts
     * the grant results; a denial, or a code not listed here, ends without a retry or message. No
     * permissions array is taken, because the request code already fixes which set was asked for.
     */
    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPEN_FRAMES:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openFrames();
                }
                break;
            case REQUEST_OPEN_IMAGE_LIST:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openImageList();
                }
                break;
            case REQUEST_OPEN_CUT_OUT_LIST:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCutOutList();
                }
                break;
            case REQUEST_OPEN_PASTE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openPasteActivity();
                }
                break;
            case REQUEST_PICK_IMAGE:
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
