/*
 * Reads the folder path from the launching intent, lists that folder's plain files sorted by
 * modification time and wraps each path in an Image, which backs a ViewPager adapter. An empty or
 * unreadable folder instead hides the pager, shows the empty text view and gets no options menu.
 * The wallpaper menu item goes through WallpaperPermissions, which also receives the permission
 * result forwarded from this activity. setAsWallpaper decodes the file of the page currently shown
 * and hands it to WallpaperManager, reporting the outcome with a toast.
 */
package com.solvenor.catcamera.myphoto;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages through the pictures of one folder, newest first, and sets the shown one as wallpaper.
 */
public class PreviewImageActivity extends AppCompatActivity {
    public static final String EXTRA_FOLDER = "folder";

    private final List<Image> images = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry EXTRA_FOLDER; listFiles yields null when the path is not a
        // readable directory, and the list then stays empty.
        File[] files = new File(getIntent().getStringExtra(EXTRA_FOLDER)).listFiles(File::isFile);
        if (files != null) {
            // Comparing b before a reverses the order: with a modified at 100 and b at 200,
            // compare(200, 100) is positive, so b comes first. Long.compare avoids the overflow a
            // subtraction could hit.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                images.add(new Image(file.getAbsolutePath()));
            }
        }
        viewPager = findViewById(R.id.viewPager);
        if (images.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        } else {
            viewPager.setAdapter(new PreviewPagerAdapter(this, images));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no images there is no wallpaper item, so setAsWallpaper always finds an element at
        // the current position.
        if (!images.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_preview, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wallpaper) {
            // The request's answer comes back later through onRequestPermissionsResult below.
            WallpaperPermissions.requestWallpaperPermission(this);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WallpaperPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void setAsWallpaper() {
        // The pager position indexes images, the same list the adapter was built from.
        Bitmap bitmap = BitmapFactory.decodeFile(images.get(viewPager.getCurrentItem()).path);
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
