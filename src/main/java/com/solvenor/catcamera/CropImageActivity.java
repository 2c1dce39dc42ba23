/*
 * Lets the user crop an image file and hands back a cropped copy. The caller passes a file path in
 * the "image_path" extra, and the crop view loads it asynchronously while the window ignores
 * touches. A horizontal ratio list and the rectangle and oval labels reshape the crop frame
 * through this activity's listener callbacks. Apply writes the cropped bitmap to a temp file and
 * returns its path under EXTRA_CROP_FILE_PATH with RESULT_OK. Cancel, back or a failed save return
 * RESULT_CANCELED.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.solvenor.catcamera.adapters.ratio.AspectRatio;
import com.solvenor.catcamera.adapters.ratio.RatioAdapter;
import com.solvenor.catcamera.adapters.ratio.RatioSelectListener;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.FileUtil;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, RatioSelectListener {
    private static final String TAG = CropImageActivity.class.getName();
    public static final String EXTRA_CROP_FILE_PATH = "crop_file_path";

    private ImageView cancelView;
    private CropImageView cropView;
    private ImageView applyView;

    private RecyclerView ratioList;
    private TextView rectangleText;
    private TextView ovalText;

    private RatioAdapter ratioAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Ignore touches until the image has been loaded into the crop view
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // bindViews must run first because later steps use the view fields. initAdapter must come
        // before setupViews, which attaches ratioAdapter to the list; in the other order the list
        // would get a null adapter.
        bindViews();
        initAdapter();
        setupViews();
    }

    private void bindViews() {
        cancelView = findViewById(R.id.imgCancel);
        cropView = findViewById(R.id.cropView);
        applyView = findViewById(R.id.imgApply);
        ratioList = findViewById(R.id.rvRatio);
        rectangleText = findViewById(R.id.tvRectangle);
        ovalText = findViewById(R.id.tvOval);
    }

    private void setupViews() {
        if (getIntent() != null) {
            String filePath = getIntent().getStringExtra("image_path");
            Uri fileUri = Uri.fromFile(new File(filePath));
            cropView.setImageUriAsync(fileUri);
            // Lifts the touch block set in onCreate once loading finishes. The listener ignores
            // its error argument, so touches return even when the load failed.
            cropView.setOnSetImageUriCompleteListener((view, uri, e) -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(linearLayoutManager);
        ratioList.setAdapter(ratioAdapter);
        applyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        rectangleText.setOnClickListener(this);
        ovalText.setOnClickListener(this);
        // Starts in rectangle mode so the crop view's shape and the highlighted label agree before
        // any tap.
        updateShapeButtons(CropImageView.CropShape.RECTANGLE);
    }

    /**
     * Keeps the crop view's shape and the two labels in step: the chosen label turns
     * accent-coloured and the other white.
     */
    private void updateShapeButtons(CropImageView.CropShape cropShape) {
        cropView.setCropShape(cropShape);
        switch (cropShape) {
            case RECTANGLE:
                rectangleText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                ovalText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case OVAL:
                ovalText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                rectangleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
        }
    }


    private void saveCroppedImage() {
        Bitmap croppedBitmap = cropView.getCroppedImage();
        File file = FileUtil.createTempFile(this);
        // Quality 100 is the highest quality setting. Each callback finishes the activity with a
        // result, so the caller hears back once saving completes.
        FileUtil.saveBitmap(this,
                croppedBitmap,
                file.getAbsolutePath(),
                100,
                new FileCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        // Only the temp file's path is returned to the caller, not the bitmap.
                        intent.putExtra(EXTRA_CROP_FILE_PATH, file.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(CropImageActivity.this, R.string.error_when_crop_image, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

    }

    private void initAdapter() {
        // Passing this activity registers it as the RatioSelectListener, so taps in the list reach
        // onRatioSelected.
        ratioAdapter = new RatioAdapter(this);
    }


    @Override
    public void onRatioSelected(int position) {
        // Position 0 unlocks the ratio so the frame can be freely sized. Any other position
        // applies that entry's X:Y; for example, an entry of 16 and 9 becomes setAspectRatio(16,
        // 9).
        if (position == 0) {
            cropView.setFixedAspectRatio(false);
        } else {
            AspectRatio aspectRatio = ratioAdapter.getRatioAt(position);
            cropView.setAspectRatio(aspectRatio.getAspectX(), aspectRatio.getAspectY());
        }
    }

    @Override
    public void onBackPressed() {
        // Back and cancel both report RESULT_CANCELED with no data, so the caller cannot mistake a
        // dismissal for a crop.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgCancel) {
            // Cancel reuses onBackPressed, so both paths behave the same.
            onBackPressed();
        } else if (id == R.id.imgApply) {
            saveCroppedImage();
        } else if (id == R.id.tvOval) {
            updateShapeButtons(CropImageView.CropShape.OVAL);
        } else if (id == R.id.tvRectangle) {
            updateShapeButtons(CropImageView.CropShape.RECTANGLE);
        }
    }
}
