package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's first screen: a camera tile, then the device's image albums. An album opens its
 * images in ImageSelectActivity. The picked images show in a tray below; Done returns them as
 * "images" with RESULT_OK, and Back returns nothing.
 */
public class AlbumSelectActivity extends AppCompatActivity {

    // Differ from the permission request codes of the dispatchers (0 and 1).
    static final int REQUEST_IMAGES = 2;
    static final int REQUEST_CAMERA = 3;

    static final String EXTRA_ALBUM = "album";

    private AlbumAdapter mAlbumAdapter;
    private SelectedImageAdapter mSelectedImageAdapter;
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        // Each start of the picker begins with nothing picked.
        ImagesCache.getInstance().getImages().clear();

        RecyclerView recyclerAlbums = findViewById(R.id.recyclerAlbums);
        recyclerAlbums.setLayoutManager(new GridLayoutManager(this, 2));
        mAlbumAdapter = new AlbumAdapter(this);
        mAlbumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onCameraClick() {
                AlbumSelectActivityPermissionsDispatcher.openCameraWithPermissionCheck(AlbumSelectActivity.this);
            }

            @Override
            public void onAlbumClick(String albumName) {
                Intent intent = new Intent(AlbumSelectActivity.this, ImageSelectActivity.class);
                intent.putExtra(EXTRA_ALBUM, albumName);
                startActivityForResult(intent, REQUEST_IMAGES);
            }
        });
        recyclerAlbums.setAdapter(mAlbumAdapter);

        mSelectedImageAdapter = setUpTray(this, null);
        findViewById(R.id.btnDone).setOnClickListener(v -> done());
        loadAlbums();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image screen may have changed the picked images.
        mSelectedImageAdapter.setImages(pickedPaths());
    }

    private void loadAlbums() {
        // Newest first, so each album's first image is its cover and albums follow their newest image.
        Map<String, String> covers = new LinkedHashMap<>();
        Cursor cursor = queryImages(this, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                if (!covers.containsKey(name)) {
                    covers.put(name, cursor.getString(pathIndex));
                }
            }
            cursor.close();
        }
        List<Album> albums = new ArrayList<>();
        for (Map.Entry<String, String> entry : covers.entrySet()) {
            albums.add(new Album(entry.getKey(), entry.getValue()));
        }
        mAlbumAdapter.setAlbums(albums);
    }

    void openCamera() {
        mCameraUri = startCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK) {
            done();
        } else if (requestCode == REQUEST_CAMERA) {
            String path = takenPhotoPath(this, mCameraUri, resultCode);
            if (path != null) {
                ImagesCache.getInstance().getImages().add(new Image(path));
                mSelectedImageAdapter.addImage(path);
                loadAlbums();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AlbumSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void done() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("images", new ArrayList<>(ImagesCache.getInstance().getImages()));
        setResult(RESULT_OK, data);
        finish();
    }

    static List<String> pickedPaths() {
        List<String> paths = new ArrayList<>();
        for (Image image : ImagesCache.getInstance().getImages()) {
            paths.add(image.path);
        }
        return paths;
    }

    /**
     * Shows the picked images in the screen's tray. A delete button takes its image out of the
     * picked images and tells the listener which one, if any.
     */
    static SelectedImageAdapter setUpTray(Activity activity, ImageRemovedListener listener) {
        RecyclerView recyclerSelected = activity.findViewById(R.id.recyclerSelected);
        recyclerSelected.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SelectedImageAdapter adapter = new SelectedImageAdapter(activity);
        adapter.setOnClickDelImageListener(index -> {
            // A click on an item that is being removed gives NO_POSITION.
            if (index != RecyclerView.NO_POSITION) {
                Image removed = ImagesCache.getInstance().getImages().remove(index);
                adapter.remove(index);
                if (listener != null) {
                    listener.onImageRemoved(removed);
                }
            }
        });
        adapter.setImages(pickedPaths());
        recyclerSelected.setAdapter(adapter);
        return adapter;
    }

    interface ImageRemovedListener {
        void onImageRemoved(Image image);
    }

    /**
     * The device's images, newest first, with their album name and path; all of them, or those the
     * selection keeps.
     */
    static Cursor queryImages(Activity activity, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        return activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /**
     * Makes a media store entry for a new photo and asks the camera app to write the photo into it.
     */
    static Uri startCamera(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    /**
     * The file path of the photo the camera app wrote, or null when it took none; the unused entry
     * is then deleted.
     */
    static String takenPhotoPath(Activity activity, Uri uri, int resultCode) {
        if (uri == null) {
            return null;
        }
        if (resultCode != RESULT_OK) {
            activity.getContentResolver().delete(uri, null, null);
            return null;
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
