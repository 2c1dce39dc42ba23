package vn.dravatra.background.removebg;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cutewallpapersstudio.man.photo.editor.R;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.melvirex.notify.LatestOpenAppStore;
import com.melvirex.notify.SharedPrefsHelper;
import com.solvenor.catcamera.AboutActivity;
import com.solvenor.catcamera.PhotoEditorActivity;

/**
 * Home screen: one entry per editor and tool. The entries that need runtime permissions go
 * through PermissionUtils, which resumes them here once granted.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_PHOTO_EDITOR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The reminder job reads this time to tell how long the app has gone unused.
        SharedPrefsHelper.getInstance().init(this);
        LatestOpenAppStore.setLatestOpenApp(System.currentTimeMillis());

        findViewById(R.id.btnPhotoEditor).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AlbumSelectActivity.class).putExtra("type", 1), REQUEST_PHOTO_EDITOR));
        findViewById(R.id.btnFrames).setOnClickListener(v -> PermissionUtils.requestWriteStoragePermission(this));
        findViewById(R.id.btnMyImages).setOnClickListener(v -> PermissionUtils.requestReadWriteStoragePermission(this));
        findViewById(R.id.btnMyCutOuts).setOnClickListener(v -> PermissionUtils.requestCropPermission(this));
        findViewById(R.id.btnPaste).setOnClickListener(v -> PermissionUtils.requestSavePermission(this));
        findViewById(R.id.btnGallery).setOnClickListener(v -> PermissionUtils.requestSharePermission(this));
        findViewById(R.id.btnCamera).setOnClickListener(v -> PermissionUtils.requestCameraPermission(this));
        findViewById(R.id.btnAbout).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
    }

    /**
     * The photos picked for the editor open in it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO_EDITOR && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent(this, PhotoEditorActivity.class)
                    .putParcelableArrayListExtra("list_image", data.getParcelableArrayListExtra("images")));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void openFrames() {
    }

    void openImageList() {
    }

    void openCutOutList() {
    }

    void openPasteActivity() {
    }

    void pickImageFromGallery() {
    }

    void takePhoto() {
    }
}
