package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterClickListener;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BitmapUtils;
import com.solvenor.catcamera.commom.FilterConstants;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.pastephoto.f.AppSettings;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Effect screen: the photo of "image_path" with the filter list (built-in filters, then the
 * stored catalogue's lookup filters, downloaded on first use). Save writes the filtered photo to a
 * temp file and returns its path as "effect_file" with the filter config as "config_key".
 */
public class EffectActivity extends BaseActivity implements FilterClickListener {
    private ImageView photoView;
    private ProgressBar progressBar;
    private FilterAdapter adapter;
    private Bitmap photo;
    private Bitmap result;
    private String config = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        photoView = findViewById(R.id.imgEffect);
        progressBar = findViewById(R.id.progressBar);
        RecyclerView filterList = findViewById(R.id.recyclerEffects);
        adapter = new FilterAdapter(this, true);
        filterList.setAdapter(adapter);
        filterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Lookup filters name images that are kept in the files directory.
        CGENativeLibrary.setLoadImageCallback(new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                return BitmapFactory.decodeFile(new File(getFilesDir(), name).getPath());
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                bmp.recycle();
            }
        }, null);

        String path = getIntent().getStringExtra("image_path");
        new Thread(() -> loadPhoto(path)).start();
    }

    /**
     * Runs on a worker: decodes the photo at most screen wide and previews each built-in filter on
     * a thumbnail of it.
     */
    private void loadPhoto(String path) {
        Bitmap bitmap = path == null ? null : decode(path, BitmapUtils.getInstance(this).getScreenSize().x);
        if (bitmap == null) {
            runOnUiThread(() -> {
                Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
                finish();
            });
            return;
        }
        Bitmap thumbnail = BitmapUtils.getInstance(this).createThumbnail(bitmap);
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < FilterConstants.FILTER_CONFIGS.length; i++) {
            FilterItem item = new FilterItem(FilterConstants.FILTER_NAMES[i], FilterConstants.FILTER_CONFIGS[i]);
            item.setBitmap(CGENativeLibrary.filterImage_MultipleEffects(thumbnail, item.getConfig(), 1.0f));
            items.add(item);
        }
        if (AppSettings.hasFilterJson()) {
            List<FilterItem> stored = new Gson().fromJson(AppSettings.getFilterJson(), new FilterListTypeToken(this).getType());
            for (FilterItem item : stored) {
                item.setPro(true);
            }
            items.addAll(stored);
        }
        runOnUiThread(() -> {
            photo = bitmap;
            photoView.setImageBitmap(photo);
            adapter.setItems(items);
            progressBar.setVisibility(View.GONE);
        });
    }

    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onItemClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        if (photo == null) {
            return;
        }
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item.getConfig());
        } else if (FileUtil.filterExists(this, item)) {
            applyFilter(FilterConstants.BITMAP_FILTER_PREFIX + item.getNameBitmap());
        } else {
            FileUtil.downloadFilter(this, item, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onDownloadCompleted() {
                    adapter.notifyItemChanged(position);
                    applyFilter(FilterConstants.BITMAP_FILTER_PREFIX + item.getNameBitmap());
                }

                @Override
                public void onDownloadFailed(boolean error, String exception) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(EffectActivity.this, error ? R.string.error_internet : R.string.download_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void applyFilter(String filterConfig) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            Bitmap filtered = CGENativeLibrary.filterImage_MultipleEffects(photo, filterConfig, 1.0f);
            runOnUiThread(() -> {
                config = filterConfig;
                result = filtered;
                photoView.setImageBitmap(result);
                progressBar.setVisibility(View.GONE);
            });
        }).start();
    }

    private void save() {
        if (photo == null) {
            return;
        }
        String path = FileUtil.createTempFile(this).getAbsolutePath();
        FileUtil.saveBitmap(this, result != null ? result : photo, path, 100, new FileCallback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK, new Intent().putExtra("effect_file", path).putExtra("config_key", config));
                finish();
            }

            @Override
            public void onFailure() {
                Toast.makeText(EffectActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collage_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.itemSave) {
            save();
        }
        return true;
    }
}
