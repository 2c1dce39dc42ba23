/*
 * Lets the user crop the image named by the launching intent's data URI, using a ratio picked in
 * CropRatioView. The crop starts free-form, and the ratio callbacks switch the CropImageView
 * between fixed and free aspect. The Original choice reads the file's pixel size and EXIF
 * orientation to lock the frame to the photo as it is displayed. The toolbar crop item saves to a
 * fixed file in app storage, and the completion listener opens EraserActivity on that URI. When
 * the eraser returns OK, its image_path is passed back to this activity's caller.
 */
package vn.dravatra.background.removebg.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.cutewallpapersstudio.man.photo.editor.R;
import com.example.samplestickerapp.stickermaker.erase.erase.BaseActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.EraserActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import vn.dravatra.background.removebg.view.CropRatioView;

public class CropActivity extends BaseActivity implements CropRatioView.OnRatioClickListener {
    /**
     * Request code for EraserActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE_EDIT = 1003;
    private CropImageView cropImageView;
    private CropRatioView cropRatioView;
    private Uri imageUri;

    /**
     * Reads only the bounds (inJustDecodeBounds), so no pixels are loaded. A side the decoder
     * leaves at zero or less falls back to 500. EXIF 90 and 270 swap width and height; for
     * example, a 4000x3000 file tagged ROTATE_90 returns (3000, 4000). Other orientations keep the
     * stored order.
     */
    private Pair<Integer, Integer> getOrientedImageSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        int imageHeight = 500;
        int imageWidth = 500;

        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            if (o.outHeight > 0)
                imageHeight = o.outHeight;
            if (o.outWidth > 0)
                imageWidth = o.outWidth;

            // EXIF is read through the content resolver; an IOException here returns the unrotated size.
            InputStream exifStream = getContentResolver().openInputStream(imageUri);
            ExifInterface ei = new ExifInterface(exifStream);
            exifStream.close();
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return new Pair<>(imageHeight, imageWidth);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return new Pair<>(imageHeight, imageWidth);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return new Pair<>(imageWidth, imageHeight);
                default:
                    return new Pair<>(imageWidth, imageHeight);
            }
        } catch (IOException e) {
            return new Pair<>(imageWidth, imageHeight);
        }
    }

    /**
     * imageUri must be set before any Original ratio tap, which reads it; while the URI is null,
     * that sizing is skipped.
     */
    private void loadImageFromIntent() {
        imageUri = getIntent().getData();
        cropImageView.setImageUriAsync(imageUri);
    }

    private void initViews() {
        cropImageView = findViewById(R.id.img);
        cropRatioView = findViewById(R.id.cropRatioView);
        cropRatioView.setOnRatioClickListener(this);
        loadImageFromIntent();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onOriginalRatioSelected() {
        cropImageView.clearAspectRatio();
        cropImageView.setFixedAspectRatio(true);
        if (imageUri != null) {
            Pair<Integer, Integer> pair = getOrientedImageSize();
            int imageWidth = pair.first;
            int imageHeight = pair.second;
            // Uses the oriented size, so a portrait photo stored landscape gets a portrait frame,
            // for example 3000:4000.
            cropImageView.setAspectRatio(imageWidth, imageHeight);
        }
    }

    @Override
    public void onRatioSelected(int width, int height) {
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(width, height);
    }

    @Override
    public void onCustomRatioSelected() {
        // Free-form: the frame can be dragged to any shape, limited only by the 100x100 minimum
        // set in onCreate.
        cropImageView.setFixedAspectRatio(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Copies the eraser's image_path into a new result so this activity's caller receives it.
        // A cancelled eraser also closes the crop screen, while other outcomes, such as OK without
        // data, keep it open.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("image_path", data.getStringExtra("image_path"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setupToolbar();
        initViews();
        cropImageView.setOnCropImageCompleteListener((view, result) -> {
            // A failed save gives no URI, so the user stays on the crop screen.
            if (result.getUri() == null) return;
            Intent intent = new Intent(this, EraserActivity.class);
            intent.setData(result.getUri());

            startActivityForResult(intent, REQUEST_CODE_EDIT);
        });

        cropImageView.setMinCropResultSize(100, 100);
        // Starts in free-form mode, matching the Custom entry that CropRatioView highlights by
        // default.
        onCustomRatioSelected();


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.crop) {
            // Saves at JPEG quality 100, reusing the same file name in internal storage for every
            // crop. The result arrives in the completion listener set in onCreate.
            cropImageView.saveCroppedImageAsync(Uri.fromFile(new File(getFilesDir(), "crop_photo")), Bitmap.CompressFormat.JPEG, 100);
        }
        return super.onOptionsItemSelected(item);
    }
}
