/*
 * Shows one album's images in a three-column grid, with the shared tray from AlbumSelectActivity
 * below. The grid rows come from a media store query into mImages. A pick goes into ImagesCache
 * first, then into the tray adapter, and then to the grid through notifyImage, so all three hold
 * the same picks. The camera tile goes through ImageSelectActivityPermissionsDispatcher, and
 * onRequestPermissionsResult forwards the answer to it. mCameraUri holds the new media store entry
 * between the camera launch and onActivityResult.
 */
package com.darsh.multipleimageselect.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album (extra "album", its name), after a camera tile. Tapping an image adds it
 * to the picked images, again on each tap. Done goes back with RESULT_OK, which the album screen
 * answers by returning the picked images; Back goes back to the albums.
 */
public class ImageSelectActivity extends AppCompatActivity {

    /**
     * Read once from the intent; it serves both as the title and as the bound argument of the
     * album query in loadImages.
     */
    private String mAlbum;
    /**
     * Backing list for the grid: a position from onImageClick indexes into it, so it must keep the
     * order that was passed to the adapter.
     */
    private final List<Image> mImages = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private SelectedImageAdapter mSelectedImageAdapter;
    /**
     * Set by takePhoto and read in onActivityResult. If it is null, takenPhotoPath returns null
     * and nothing is added.
     */
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        mAlbum = getIntent().getStringExtra(AlbumSelectActivity.EXTRA_ALBUM);
        setTitle(mAlbum);

        RecyclerView recyclerImages = findViewById(R.id.recyclerImages);
        recyclerImages.setLayoutManager(new GridLayoutManager(this, 3));
        mImageAdapter = new ImageAdapter(this);
        mImageAdapter.setOnImageClickListener(new ImageAdapter.OnImageClickListener() {
            @Override
            public void onCameraClick() {
                ImageSelectActivityPermissionsDispatcher.takePhotoWithPermissionCheck(ImageSelectActivity.this);
            }

            @Override
            public void onImageClick(int position) {
                // A click on an item that is being replaced gives NO_POSITION - 1.
                if (position >= 0) {
                    addImage(mImages.get(position));
                }
            }
        });
        recyclerImages.setAdapter(mImageAdapter);

        // A tray delete tells the grid about the removed image, just as addImage does after a
        // pick.
        mSelectedImageAdapter = AlbumSelectActivity.setUpTray(this, image -> mImageAdapter.notifyImage(image));
        findViewById(R.id.btnDone).setOnClickListener(v -> {
            // No data is attached: the album screen answers RESULT_OK by building the result from
            // ImagesCache itself.
            setResult(RESULT_OK);
            finish();
        });
        loadImages();
    }

    private void loadImages() {
        // Cleared first, so a reload after a camera photo does not list any row twice.
        mImages.clear();
        Cursor cursor = AlbumSelectActivity.queryImages(this,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{mAlbum});
        if (cursor != null) {
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                mImages.add(new Image(cursor.getString(pathIndex)));
            }
            cursor.close();
        }
        mImageAdapter.setImages(mImages);
    }

    /**
     * The cache is updated first, so the album screen's onResume reads this pick when it rebuilds
     * its tray.
     */
    private void addImage(Image image) {
        ImagesCache.getInstance().getImages().add(image);
        mSelectedImageAdapter.addImage(image.path);
        mImageAdapter.notifyImage(image);
    }

    void takePhoto() {
        mCameraUri = AlbumSelectActivity.startCamera(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera result is handled, because this screen starts no other activity for a
        // result.
        if (requestCode == AlbumSelectActivity.REQUEST_CAMERA) {
            String path = AlbumSelectActivity.takenPhotoPath(this, mCameraUri, resultCode);
            if (path != null) {
                // The new photo joins this album's list when the camera saved it here.
                loadImages();
                // The photo is picked even when the camera saved it outside this album. It is
                // added after the reload, so mImages already holds the fresh rows.
                addImage(new Image(path));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImageSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
