/*
 * Tests, under Robolectric, the preview screen that the home screen opens for saved photos and for
 * saved cut-outs. openFromHome grants storage access, clicks a home button, checks that the
 * recorded intent targets PreviewImageActivity and builds that screen from it. The first test
 * writes two one-colour PNGs whose modification times set their order. It then checks that the
 * wallpaper action waits for its permission and uses the page on show. The second test empties the
 * shared cut-out folder, expects the empty message, then writes one cut-out and expects one page.
 */
package com.solvenor.catcamera.myphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ScreenTest.*;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.example.samplestickerapp.stickermaker.erase.erase.AppStorage;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates missing parent folders, writes a 40 x 30 image of one colour, then stamps the
     * modification time that the screen orders its pages by.
     */
    private static void writePng(File file, int color, long modified) throws Exception {
        file.getParentFile().mkdirs();
        // Both halves get the same colour, so any pixel reads back as that colour.
        save(halves(40, 30, color, color), file);
        file.setLastModified(modified);
    }

    private PreviewImageActivity openFromHome(int button) {
        // Both storage permissions are granted before the click, so the home screen can start the
        // preview screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // Robolectric only records the started intent; building the activity from it gives the
        // preview screen the same extras the home screen set.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
    }

    @Test
    public void myImagesPagesNewestFirstAndSetsTheShownOneAsWallpaper() throws Exception {
        // Taking the parent of a new photo path puts the test images in the folder where the app
        // saves its photos.
        File folder = new File(FileUtil.newPhotoPath()).getParentFile();
        writePng(new File(folder, "older.png"), Color.RED, 1_000_000L);
        writePng(new File(folder, "newer.png"), Color.BLUE, 2_000_000L);

        PreviewImageActivity preview = openFromHome(com.cutewallpapersstudio.man.photo.editor.R.id.btnMyImages);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are newest first, so index 0 is newer.png (2,000,000) and index 1 is older.png
        // (1,000,000), the red one.
        pager.setCurrentItem(1);

        // Without the permission it is asked for, and nothing is set.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.wallpaper));
        // The wallpaper action asks for SET_WALLPAPER with request code 1, which the call below
        // must send back.
        assertEquals(1, shadowOf(preview).getLastRequestedPermission().requestCode);
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        preview.onRequestPermissionsResult(1, new String[]{Manifest.permission.SET_WALLPAPER}, new int[]{0});
        Bitmap set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // Red shows that the wallpaper came from page 1, the page on show, and not from page 0,
        // which is blue.
        assertEquals(Color.RED, set.getPixel(5, 5));
    }

    @Test
    public void myCutOutsShowsTheSavedCutOutsOrSaysThereAreNone() throws Exception {
        // The folder is fixed when AppStorage loads, so other tests' cut-outs may be there.
        AppStorage.outputDir.mkdirs();
        // The folder is created first because listFiles returns null for a folder that does not
        // exist, and the loop would then throw.
        for (File old : AppStorage.outputDir.listFiles()) {
            old.delete();
        }
        PreviewImageActivity empty = openFromHome(com.cutewallpapersstudio.man.photo.editor.R.id.btnMyCutOuts);
        assertEquals(View.GONE, empty.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());

        writePng(new File(AppStorage.outputDir, "Photo_Cut_1.png"), Color.GREEN, 3_000_000L);
        // A second screen is opened after the file is written, rather than reusing the empty one.
        PreviewImageActivity preview = openFromHome(com.cutewallpapersstudio.man.photo.editor.R.id.btnMyCutOuts);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
