/*
 * Robolectric tests of the multi-image picker: the album list, the image grid, the selection tray
 * and the camera tile. An in-memory media store provider is registered before each test. Photos
 * are inserted with files written to disk, and the album screen is started with type 1. Clicking
 * an album yields an image-screen intent, which the test builds itself. After picks and Done, the
 * image screen's result is fed back to the album screen by hand, which then finishes with the
 * list.
 */
package com.darsh.multipleimageselect.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {

    /**
     * The device's media store, as the picker reads and writes it: one table of images. A new entry
     * gets a file path, as on a device.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * setUp builds a new provider before each test, and onCreate makes a new database, so
         * tests share no rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database that disappears when closed.
            db = SQLiteDatabase.create(null);
            // A query that names a column outside these five fails with an SQL error.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A Uri whose last segment is a number, as returned by insert, addresses one row. Its
            // id replaces any selection passed in, so a Uri ending in 3 queries "_id = 3".
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An insert without a path is how the camera flow asks for a new entry. It gets a
            // fresh file under the files dir and the Camera album, and nanoTime keeps the file
            // names distinct.
            if (!values.containsKey(MediaStore.Images.Media.DATA)) {
                values.put(MediaStore.Images.Media.DATA, getContext().getFilesDir() + "/IMG_" + System.nanoTime() + ".jpg");
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            }
            // The row id from insert is appended to the collection Uri, giving the numeric Uri
            // that query handles.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY makes the resolver send media Uris to this
        // provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    private static void writePng(String path, int color) throws Exception {
        // Both colour arguments are the same, so the 16 by 16 image is one colour.
        save(halves(16, 16, color, color), new File(path));
    }

    private String addPhoto(String name, String album, int dateAdded) throws Exception {
        String path = new File(context.getFilesDir(), name + ".png").getPath();
        // The red channel follows dateAdded, so each photo's pixels differ: dateAdded 2 gives red
        // 160.
        writePng(path, Color.rgb(80 * dateAdded, 120, 0));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // date_added is 1000 plus the index, so a later insert counts as newer.
        values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + dateAdded);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    private Intent openAlbum(AlbumSelectActivity albums, String name) {
        // Position 1 is the first album, because position 0 is the camera tile, as the camera test
        // shows.
        View album = item(albums, R.id.recyclerAlbums, 1);
        assertEquals(name, ((TextView) album.findViewById(R.id.text_view_album_name)).getText().toString());
        album.performClick();
        // The click only records the intent. The caller builds ImageSelectActivity from it.
        return shadowOf(albums).getNextStartedActivity();
    }

    private AlbumSelectActivity startPicker() {
        Intent intent = new Intent(context, AlbumSelectActivity.class).putExtra("type", 1);
        return Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
    }

    private static View item(Activity activity, int listId, int position) {
        // Idling the main looper runs pending loading and layout first.
        // findViewHolderForAdapterPosition gives null for a position not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void picksTwoPhotosFromAnAlbumOfThree() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Inserting each path at index 0 leaves the list newest first: trip2, trip1, trip0.
            newestFirst.add(0, addPhoto("trip" + i, "Trip", i));
        }

        AlbumSelectActivity albums = startPicker();
        Intent open = openAlbum(albums, "Trip");
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        // Grid position n holds newestFirst[n - 1], so positions 1 and 3 are the newest and the
        // oldest photo.
        item(images, R.id.recyclerImages, 1).performClick();
        item(images, R.id.recyclerImages, 3).performClick();
        // tvCount shows how often that tile is picked, not the order of picks: position 3, picked
        // once, shows 1.
        assertEquals("1", ((TextView) item(images, R.id.recyclerImages, 3).findViewById(R.id.tvCount)).getText());
        images.findViewById(R.id.btnDone).performClick();
        assertTrue(images.isFinishing());

        // Robolectric does not pass results between activities, so the image screen's result is
        // delivered by hand.
        shadowOf(albums).receiveResult(open, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // The caller gets the list through a parcel.
        Parcel parcel = Parcel.obtain();
        // Sending the result through a parcel checks that Image survives parcelling.
        shadowOf(albums).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<Image> picked = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("images");
        assertEquals(2, picked.size());
        // Picks come back in click order: newest first, then oldest.
        assertEquals(newestFirst.get(0), picked.get(0).path);
        assertEquals(newestFirst.get(2), picked.get(1).path);
    }

    @Test
    public void sameImageCountsEachPickAndTrayDeleteDropsOne() throws Exception {
        addPhoto("beach", "Beach", 0);
        Intent open = openAlbum(startPicker(), "Beach");
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        item(images, R.id.recyclerImages, 1).performClick();
        // A second click on the same tile adds it again rather than removing it.
        item(images, R.id.recyclerImages, 1).performClick();
        assertEquals("2", ((TextView) item(images, R.id.recyclerImages, 1).findViewById(R.id.tvCount)).getText());

        // Each tray delete lowers the tile's count by one. At zero the count view is gone and the
        // shared ImagesCache is empty.
        item(images, R.id.recyclerSelected, 0).findViewById(R.id.imgDel).performClick();
        assertEquals("1", ((TextView) item(images, R.id.recyclerImages, 1).findViewById(R.id.tvCount)).getText());
        item(images, R.id.recyclerSelected, 0).findViewById(R.id.imgDel).performClick();
        assertNull(item(images, R.id.recyclerImages, 1).findViewById(R.id.tvCount));
        assertEquals(0, ImagesCache.getInstance().getImages().size());
    }

    @Test
    public void cameraTileTakesNoPhotoWhenPermissionIsRefused() throws Exception {
        AlbumSelectActivity albums = startPicker();
        ShadowActivity shadow = shadowOf(albums);
        // Position 0 is the camera tile. Without the CAMERA permission, a click only requests it.
        item(albums, R.id.recyclerAlbums, 0).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The recorded permission request is taken off the queue, so the checks below see only
        // what follows the result.
        shadow.getNextStartedActivity(); // the system's permission dialog

        albums.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refused, nothing is started.
        assertNull(shadow.getNextStartedActivity());

        // Granted, the camera app writes the photo into a new media store entry, and it is picked.
        albums.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri comes from the provider's insert without a path, so it names a new row
        // with a generated file path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path;
        // The row Uri ends in its id, so this query reaches the numeric branch of
        // MediaProvider.query.
        try (Cursor cursor = context.getContentResolver().query(output, null, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        // The test plays the camera app: it writes the pixels, then returns RESULT_OK with no
        // data.
        writePng(path, Color.BLUE);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The new photo forms a Camera album at position 1 and lands in the tray as the single
        // selection.
        assertEquals("Camera", ((TextView) item(albums, R.id.recyclerAlbums, 1)
                .findViewById(R.id.text_view_album_name)).getText().toString());
        assertEquals(1, ((RecyclerView) albums.findViewById(R.id.recyclerSelected)).getAdapter().getItemCount());
    }
}
