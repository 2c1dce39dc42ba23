/*
 * Finds an image's width and height, returned as (width, height), by decoding only its bounds. A
 * non-empty background name takes priority and reads the bundled Background/<name> asset with no
 * orientation check. Otherwise it reads the content URI and, when a file path can be resolved,
 * swaps the pair for EXIF orientations that rotate by 90 or 270 degrees. If an I/O error happens
 * before decoding, the 500 by 500 default is returned.
 */
package com.solvenor.pastephoto.f;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

public class ImageSizeHelper {

    public static Pair<Integer, Integer> getImageSize(Context context, Uri imageUri, String backgroundName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading the pixels.
        options.inJustDecodeBounds = true;
        // Returned unchanged only if an IOException is thrown before the decode results are read.
        int imageHeight = 500;
        int imageWidth = 500;
        try {
            if (backgroundName != null && !TextUtils.isEmpty(backgroundName)) {
                InputStream inputStream = context.getAssets().open("Background/" + backgroundName);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;
                return new Pair<>(imageWidth, imageHeight);
            }
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;

            // ExifInterface is built from a file path here, so orientation is checked only when
            // one can be resolved.
            String path = getPathFromUri(imageUri, context);
            if (path == null) {
                return new Pair<>(imageWidth, imageHeight);
            }
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Rotated by 90 or 270 degrees (also when mirrored): width and height swap
            switch (orientation) {

                // For example, a 4000x3000 stored image tagged as rotated 90 degrees is returned
                // as (3000, 4000).
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return new Pair<>(imageHeight, imageWidth);
                // A half turn keeps the same width and height, so nothing is swapped.
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return new Pair<>(imageWidth, imageHeight);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return new Pair<>(imageHeight, imageWidth);

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return new Pair<>(imageWidth, imageHeight);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Pair<>(imageWidth, imageHeight);

        }
    }
    /**
     * Takes the MediaStore DATA column of the first row. If the query returns no cursor, it falls
     * back to the URI's path, and if any exception occurs it returns the whole URI string.
     */
    private static String getPathFromUri(Uri uri, Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String imagePath = cursor.getString(idx);
                cursor.close();
                return imagePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return uri.toString();
        }
    }

}
