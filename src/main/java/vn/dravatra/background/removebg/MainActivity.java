/*
 * Home screen that sends each button to an editor, a tool or a picker. The photo editor, collage
 * and freestyle buttons open the multi-image album picker, and onActivityResult passes its
 * "images" list on to the chosen editor. A gallery pick or a camera shot goes to the crop screen
 * instead. Buttons that need permissions call PermissionUtils with this activity, and permission
 * results are forwarded to it from onRequestPermissionsResult. Each time the activity is created,
 * the current time is stored as the latest open.
 */
package vn.dravatra.background.removebg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.cutewallpapersstudio.man.photo.editor.R;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.example.samplestickerapp.stickermaker.erase.erase.AppStorage;
import com.melvirex.notify.LatestOpenAppStore;
import com.melvirex.notify.SharedPrefsHelper;
import com.solvenor.catcamera.AboutActivity;
import com.solvenor.catcamera.PhotoEditorActivity;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.myphoto.PreviewImageActivity;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.pastephoto.PasteActivity;

import java.io.File;

import vn.dravatra.background.removebg.crop.CropActivity;

/**
 * Home screen: one entry per editor and tool. The entries that need runtime permissions go
 * through PermissionUtils, which resumes them here once granted.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * onActivityResult tells results apart only by these codes, so each must differ from the
     * others. The editor, collage and freestyle buttons start the same picker intent and differ
     * only in their code.
     */
    private static final int REQUEST_PHOTO_EDITOR = 1;
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_TAKE_PHOTO = 1002;
    private static final int REQUEST_CROP = 1003;
    private static final int REQUEST_COLLAGE = 2;
    private static final int REQUEST_FREESTYLE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The reminder job reads this time to tell how long the app has gone unused.
        SharedPrefsHelper.getInstance().init(this);
        LatestOpenAppStore.setLatestOpenApp(System.currentTimeMillis());

        // All three picker buttons send type 1. Only the request code decides which editor
        // receives the chosen images.
        findViewById(R.id.btnPhotoEditor).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AlbumSelectActivity.class).putExtra("type", 1), REQUEST_PHOTO_EDITOR));
        findViewById(R.id.btnCollage).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AlbumSelectActivity.class).putExtra("type", 1), REQUEST_COLLAGE));
        findViewById(R.id.btnFreestyle).setOnClickListener(v -> startActivityForResult(
                new Intent(this, AlbumSelectActivity.class).putExtra("type", 1), REQUEST_FREESTYLE));
        // The permission-gated buttons go through PermissionUtils, which runs the matching
        // package-private method below. Those methods must stay reachable from this package.
        findViewById(R.id.btnFrames).setOnClickListener(v -> PermissionUtils.openFramesWithPermissionCheck(this));
        findViewById(R.id.btnMyImages).setOnClickListener(v -> PermissionUtils.openImageListWithPermissionCheck(this));
        findViewById(R.id.btnMyCutOuts).setOnClickListener(v -> PermissionUtils.openCutOutListWithPermissionCheck(this));
        findViewById(R.id.btnPaste).setOnClickListener(v -> PermissionUtils.openPasteActivityWithPermissionCheck(this));
        findViewById(R.id.btnGallery).setOnClickListener(v -> PermissionUtils.pickImageFromGalleryWithPermissionCheck(this));
        findViewById(R.id.btnCamera).setOnClickListener(v -> PermissionUtils.takePhotoWithPermissionCheck(this));
        findViewById(R.id.btnAbout).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are passed on unchanged, so PermissionUtils can tell from requestCode
        // which entry asked for them.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void openFrames() {
        startActivity(new Intent(this, FramesActivity.class));
    }

    void openImageList() {
        // FileUtil.newPhotoPath is used here only for its folder. The parent of a freshly built
        // save path is the folder that is listed.
        openPreview(new File(FileUtil.newPhotoPath()).getParentFile());
    }

    void openCutOutList() {
        // The cut-out list shows the eraser's output folder held in AppStorage.outputDir.
        openPreview(AppStorage.outputDir);
    }

    private void openPreview(File folder) {
        // The preview screen receives the folder as an absolute path string, not as a File.
        startActivity(new Intent(this, PreviewImageActivity.class)
                .putExtra(PreviewImageActivity.EXTRA_FOLDER, folder.getAbsolutePath()));
    }

    void openPasteActivity() {
        startActivity(new Intent(this, PasteActivity.class));
    }

    void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picked image comes back as the data Uri of the result, which onActivityResult reads.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full image to this Uri. The write-grant
        // flag lets it write through the FileProvider Uri. getUriForFile throws if no provider is
        // configured under the package name plus ".provider".
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraPhotoUri());
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** The camera writes its photo here; one file, overwritten by each shot. */
    private Uri getCameraPhotoUri() {
        // The file name is fixed, so a second shot overwrites the first. The same Uri is rebuilt
        // after the shot to find the photo.
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(getCacheDir(), "camera_photo.jpg"));
    }

    /**
     * A picked or taken photo goes to the crop screen, which leads on to the eraser; the saved
     * cut-out is then listed by the paste screen. The photos picked for the editor, the collage or
     * the freestyle editor open in it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and cancelled camera shots end here with nothing started.
        if (resultCode != RESULT_OK) {
            return;
        }
        // photo stays null in the three editor branches, so only gallery and camera results reach
        // the crop screen. REQUEST_CROP matches no branch, so the crop screen's own result is
        // ignored here.
        Uri photo = null;
        if (requestCode == REQUEST_PHOTO_EDITOR && data != null) {
            startActivity(new Intent(this, PhotoEditorActivity.class)
                    .putParcelableArrayListExtra("list_image", data.getParcelableArrayListExtra("images")));
        } else if (requestCode == REQUEST_COLLAGE && data != null) {
            startActivity(new Intent(this, CollageActivity.class)
                    .putParcelableArrayListExtra("list_image", data.getParcelableArrayListExtra("images")));
        } else if (requestCode == REQUEST_FREESTYLE && data != null) {
            startActivity(new Intent(this, FreeStyleActivity.class)
                    .putParcelableArrayListExtra("list_image", data.getParcelableArrayListExtra("images")));
        } else if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            // A gallery result without data is skipped, because of the data != null check above.
            photo = data.getData();
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // A camera result started with EXTRA_OUTPUT may carry no data, so the Uri is rebuilt
            // rather than read from the intent.
            photo = getCameraPhotoUri();
        }
        if (photo != null) {
            Intent intent = new Intent(this, CropActivity.class);
            // The crop screen receives the photo as its intent data, not as an extra.
            intent.setData(photo);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }
}
