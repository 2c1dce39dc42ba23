/*
 * Edits one picked photo and saves the composed result as a new image file. The first image from
 * the launching intent is loaded into three bitmaps: originalBitmap is the committed base,
 * workingBitmap holds a flip, rotate or crop preview, and backupBitmap is the input for the next
 * flip or rotation. Filters are rendered by ImageGLSurfaceView from the base, and the result is
 * copied into the PhotoView that is shown. Each tool opens through selectTool, which sets
 * currentToolType and slides in its fragment panel; apply, discard or back then commits or
 * restores that tool's state, and finishToolEdit clears currentToolType. Stickers, text, brush
 * strokes, an overlay and a blurred or colored background are layered in contentLayout, and saving
 * renders that view to a file.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BitmapUtils;
import com.solvenor.catcamera.commom.FilterConstants;
import com.solvenor.catcamera.edit.EditTool;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.RatioFragment;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.AssetLoader;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.photoeditor.BrushEditorFragment;
import com.solvenor.catcamera.photoeditor.FiltersEditorFragment;
import com.solvenor.catcamera.photoeditor.OverlayEditorFragment;
import com.solvenor.catcamera.photoeditor.StickerEditorFragment;
import com.solvenor.catcamera.photoeditor.TransformEditorFragment;
import com.solvenor.catcamera.photoeditor.TextEditorFragment;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
import com.solvenor.catcamera.widget.FontSelectDialog;
import com.solvenor.catcamera.widget.DownloadDialog;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Implements each tool fragment's listener, so the fragments call straight back into this activity
 * and all edit state stays in its fields.
 */
public class PhotoEditorActivity extends BaseActivity implements PhotoEditorToolsView.OnPhotoEditorToolsClickListener,
        BrushEditorFragment.BrushEditorListener, TextEditorFragment.Listener,
        OverlayEditorFragment.OverlayListener, FiltersEditorFragment.FilterEditorListener,
        TransformEditorFragment.TransformListener, StickerEditorFragment.StickerListener,
        BackgroundFragment.BackgroundListener, RatioFragment.RatioListener {

    /**
     * Committed base image. Every filter render starts from it, and saveTransformState replaces it
     * with a copy of workingBitmap when a transform is applied.
     */
    private Bitmap originalBitmap;
    /**
     * Transform preview: the latest flip, rotation or crop result. It becomes the new
     * originalBitmap on apply and is rebuilt from originalBitmap on discard.
     */
    private Bitmap workingBitmap;
    /**
     * Source for flipImage and rotateImage. It is reset to the committed image on apply and
     * discard, and to the crop result when a crop arrives.
     */
    private Bitmap backupBitmap;
    /**
     * Small copy of the first loaded image, used as the input when filter thumbnails are rendered
     * in loadBitmap and generateThumbnails.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Image the background blur is computed from: a copy of originalBitmap, a picked gallery image
     * or a downloaded background.
     */
    private Bitmap blurSourceBitmap;
    /**
     * appliedFilterConfig and appliedFilterIntensity are committed; currentFilterConfig and
     * currentFilterIntensity are the preview. An empty config means no filter.
     */
    private String appliedFilterConfig;
    private String currentFilterConfig;
    /**
     * Overlay preview state (which overlay, its alpha and whether one is shown). The applied*
     * fields below hold the committed values, and discard copies them back here.
     */
    private Overlay currentOverlay;
    private float overlayAlpha;
    private boolean overlaySelected;
    private Overlay appliedOverlay;
    private float appliedOverlayAlpha;
    private boolean overlayApplied;
    private float currentFilterIntensity;
    private float appliedFilterIntensity;
    /**
     * True when the open tool holds changes that have not been applied. onBackPressed reads it to
     * decide between showing the discard dialog and simply closing the tool.
     */
    private boolean toolChanged;
    /**
     * Output file path. saveImage makes a new one on each save.
     */
    private String savedImagePath;
    /**
     * Index-aligned lists: fontNames.get(i) is the display name of fontTypefaces.get(i). Both are
     * filled once by loadFonts.
     */
    private ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    private ArrayList<String> fontNames = new ArrayList<>();
    private boolean fontsLoaded;
    /**
     * Guards generateThumbnails so that filterThumbnails is built only once.
     */
    private boolean filterThumbnailsLoaded;
    /**
     * Tool whose panel is open, or null when none is. The sticker edit icon and double tap only
     * open an editor while it is null.
     */
    private ToolType currentToolType;
    /**
     * Reused by setToolPanelVisible; it is re-cloned from bottomLayout on each call, so no old
     * constraints carry over.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Both are set to new identity matrices in onTransform. hasTransformChanges compares them, and
     * flipImage and rotateImage pass initialMatrix to BitmapUtils.
     */
    private Matrix transformMatrix;
    private Matrix initialMatrix;
    // Set once a cropped image has been loaded
    private boolean cropLoaded;
    /**
     * The picked images. Only index 0 is ever loaded, cropped or displayed.
     */
    private List<Image> selectedImages;
    private PhotoView photoView;
    private Toolbar toolbar;
    private ImageGLSurfaceView imageSurfaceView;
    private ImageView overlayImageView;
    private ImageView backgroundImageView;
    private StickerView stickerView;
    private DrawingView drawingView;
    private ConstraintLayout rootLayout;

    /**
     * Category string attached to every tool-usage event that trackToolEvent logs.
     */
    private static final String EVENT_CATEGORY = "photo_editor_event";
    /**
     * Request codes that tell onActivityResult whether a gallery pick or a crop has returned.
     */
    private static final int REQUEST_PICK_IMAGES = 1010;
    private static final int REQUEST_CROP_IMAGE = 1000;

    /**
     * Lets the CGE native library fetch images by name for filter configs. A name resolves to a
     * file in the app's files directory, and null is returned when the file is missing or cannot
     * be opened.
     */
    CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);
            File filesDir = PhotoEditorActivity.this.getFilesDir();

            InputStream is;
            File file = new File(filesDir, name);
            if (!file.exists())
                return null;

            try {
                is = new FileInputStream(file);
            } catch (IOException e) {
                Log.e("libCGE_java", "Can not open file " + name);
                return null;
            }

            // decodeStream can itself return null for undecodable data; the stream is closed
            // whether or not decoding worked.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            try
            {
                // Release bitmap
                bmp.recycle();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    };
    private LinearLayout toolExpandLayout;
    /**
     * Tool fragments are created once in initEditor and reused each time their tool opens. The
     * text fragment is the exception: it is recreated for each sticker it edits.
     */
    private BrushEditorFragment brushToolFragment;
    private TextEditorFragment textToolFragment;
    private OverlayEditorFragment overlayToolFragment;
    private FiltersEditorFragment filterToolFragment;
    private TransformEditorFragment transformToolFragment;
    /**
     * One dialog shared by the filter, overlay, sticker and background downloads to show progress,
     * success and failure.
     */
    private DownloadDialog loadingDialog;
    /**
     * Spinner used as the Glide placeholder while an overlay loads. It is created and started on
     * first use, then reused.
     */
    private CircularProgressDrawable overlayLoader;
    /**
     * Container holding the image and every layer. Its size is changed by fitImageToContainer and
     * fitContainerToRatio, and saveImage renders it to disk.
     */
    private FrameLayout contentLayout;
    private FrameLayout mainLayout;
    private ConstraintLayout bottomLayout;
    private StickerEditorFragment stickerToolFragment;
    /**
     * Cached filter previews, in the same order as the filter list passed to generateThumbnails.
     */
    List<Bitmap> filterThumbnails = new ArrayList<>();
    private ProgressBar progressBar;
    private PhotoEditorToolsView toolsView;
    private BackgroundFragment backgroundToolFragment;
    private ConstraintLayout ratioBackgroundLayout;
    private RatioFragment ratioToolFragment;
    /**
     * Lets the global layout listener capture the container size only once.
     */
    private boolean firstLayoutPass = true;
    /**
     * When true, contentLayout takes the image's aspect ratio. When false, it takes
     * ratioWidth:ratioHeight, and the ratio background shows.
     */
    private boolean fitToScreen = true;
    private int ratioWidth = 1;
    private int ratioHeight = 1;
    /**
     * Size of mainLayout, measured on the first layout pass. Both sizing methods divide by these
     * values, so they must be set before either runs.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Last PhotoView zoom. refreshEditor restores it in ratio mode so that a re-render does not
     * reset the user's zoom.
     */
    private float currentScale = 1;

    private BottomDetailBar bottomDetailBar;
    /**
     * Bottom bar: the right button commits the open tool and the left one discards it.
     */
    BottomDetailBar.OnDetailBarClickListener bottomDetailBarListener = new BottomDetailBar.OnDetailBarClickListener() {
        @Override
        public void onRightClick() {
            applyCurrentTool();
        }

        @Override
        public void onLeftClick() {
            discardCurrentTool();
            if (!fitToScreen){
                ratioBackgroundLayout.setVisibility(View.VISIBLE);
            }
            // Clears any sticker selection left by the tool that was just cancelled.
            stickerView.deselect();
        }
    };

    /**
     * Animation for the tool panel slide: a 350 ms bounds change with a slight overshoot at each
     * end (tension 0.5).
     */
    private static Transition createTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    /**
     * Reads the launch extras and resets the edit state. The native image loader is registered
     * before any filter can run. A missing "list_image" list shows an error and finishes, and
     * onCreate checks isFinishing right after this call.
     */
    private void initData() {
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");
        if (selectedImages == null) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Shows the untouched first image at once, while the filtered bitmap is still being
        // prepared off the main thread.
        Glide.with(this).load(selectedImages.get(0).path).into(photoView);
        photoView.setMaximumScale(4f);
        photoView.setMinimumScale(0.5f);
        toolChanged = false;
        overlayApplied = false;
        appliedOverlay = null;
        appliedOverlayAlpha = 0.5f;
        overlaySelected = false;
        appliedFilterConfig = "";
        currentFilterConfig = "";
        currentFilterIntensity = 1f;
        appliedFilterIntensity = 1f;
        savedImagePath = FileUtil.newPhotoPath();
        fontsLoaded = false;
        // These later assignments override the two intensity values set above; initEditor, which
        // runs next, sets appliedFilterIntensity back to 1.
        currentFilterIntensity = 0.5f;
        appliedFilterIntensity = 0.5f;
        filterThumbnailsLoaded = false;
    }


    /**
     * Gives every sticker four corner controls: delete, zoom, flip and an edit control that opens
     * the matching tool for the selected sticker.
     */
    private void initStickers() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_mode_edit), 2);
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (currentToolType == null) {
                    if (sticker instanceof TextSticker) {
                        currentToolType = ToolType.TEXT_TYPE;
                        bottomDetailBar.setTitle(R.string.text);
                        toolChanged = false;
                        textToolFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                        showToolFragment(textToolFragment);
                        ratioBackgroundLayout.setVisibility(View.GONE);
                        setToolPanelVisible(true);
                    } else if (sticker instanceof DrawableSticker) {
                        currentToolType = ToolType.STICKER_TYPE;
                        bottomDetailBar.setTitle(R.string.label_sticker);
                        toolChanged = false;
                        showToolFragment(stickerToolFragment);
                        ratioBackgroundLayout.setVisibility(View.GONE);
                        setToolPanelVisible(true);
                        stickerToolFragment.setOpacity(sticker.getDrawable().getAlpha());
                    }
                }
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Stickers start unlocked and constrained to the view. Touches are not passed to child
        // views; selectTool turns that on for the brush tool so strokes reach the drawing view.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerTouchedOutside() {
                if (currentToolType == ToolType.TEXT_TYPE) {
                    onBackPressed();
                } else if (currentToolType == ToolType.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (currentToolType == ToolType.TEXT_TYPE) {
                    onBackPressed();
                } else if (currentToolType == ToolType.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            // Same as the edit icon, with the same check, so an open tool is not replaced.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (currentToolType != null) return;
                if (sticker instanceof TextSticker) {
                    currentToolType = ToolType.TEXT_TYPE;
                    bottomDetailBar.setTitle(R.string.text);
                    toolChanged = false;
                    textToolFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showToolFragment(textToolFragment);
                    ratioBackgroundLayout.setVisibility(View.GONE);
                    setToolPanelVisible(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentToolType = ToolType.STICKER_TYPE;
                    bottomDetailBar.setTitle(R.string.label_sticker);
                    toolChanged = false;
                    showToolFragment(stickerToolFragment);
                    ratioBackgroundLayout.setVisibility(View.GONE);
                    setToolPanelVisible(true);
                    stickerToolFragment.setOpacity(sticker.getDrawable().getAlpha());
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Must run before any other setup step, because all of them use these view fields.
     */
    private void bindViews() {
        imageSurfaceView = findViewById(R.id.imgSurfaceView);
        backgroundImageView = findViewById(R.id.imgBackground);
        stickerView = findViewById(R.id.stickerView);
        drawingView = findViewById(R.id.drawing_view);
        overlayImageView = findViewById(R.id.imgOverlay);
        contentLayout = findViewById(R.id.clContent);
        mainLayout = findViewById(R.id.flMain);
        progressBar = findViewById(R.id.progressBar);
        rootLayout = findViewById(R.id.rootView);
        bottomLayout = findViewById(R.id.layout_bottom);
        toolExpandLayout = findViewById(R.id.layout_tool_expand);
        toolsView = findViewById(R.id.photoEditorToolsView);
        photoView = findViewById(R.id.photoView);
        toolbar = findViewById(R.id.toolbar);
        bottomDetailBar = findViewById(R.id.bottomDetailBar);
        ratioBackgroundLayout = findViewById(R.id.clRatioBg);

    }

    /**
     * Prepares rendering and the tool fragments. Bitmap loading waits for the GL surface callback
     * and then runs on a worker thread, because Glide's blocking get() may not run on the main
     * thread. Until that thread finishes, originalBitmap, workingBitmap, backupBitmap,
     * thumbnailBitmap and blurSourceBitmap are still null.
     */
    private void initEditor() {
        currentFilterConfig = "";
        appliedFilterConfig = "";
        appliedFilterIntensity = 1;
        imageSurfaceView.setSurfaceCreatedCallback(() -> {
            imageSurfaceView.setFilterWithConfig(currentFilterConfig);
            imageSurfaceView.setFilterIntensity(1);
            imageSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            Point screenSize = BitmapUtils.getInstance(this).getScreenSize();
            new Thread(() -> {
                try {
                    // Decoded no larger than the screen, so the three full copies below stay
                    // bounded in memory.
                    originalBitmap = Glide.with(this).asBitmap().load(selectedImages.get(0).path)
                            .submit(screenSize.x, screenSize.y).get();
                    // Stops when decoding failed, leaving every derived bitmap null.
                    if (originalBitmap == null || originalBitmap.isRecycled()) return;
                    // Three independent mutable copies, so recycling one of them never invalidates
                    // another.
                    blurSourceBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    backupBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    thumbnailBitmap = BitmapUtils.getInstance(getApplicationContext()).createThumbnail(originalBitmap);
                    // The surface is updated only on the UI thread.
                    runOnUiThread(() -> imageSurfaceView.setImageBitmap(originalBitmap));
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }).start();
        });
        initStickers();
        drawingView.setDrawingEnabled(false);
        bottomDetailBar.setActionVisible(true);
        bottomDetailBar.setOnBottomDetailBarClickListener(bottomDetailBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);
        brushToolFragment = BrushEditorFragment.newInstance();
        overlayToolFragment = OverlayEditorFragment.newInstance();
        filterToolFragment = FiltersEditorFragment.newInstance();
        transformToolFragment = TransformEditorFragment.newInstance();
        stickerToolFragment = StickerEditorFragment.newInstance();
        // Ratio fragment opened with false and preselected at index 1.
        ratioToolFragment = RatioFragment.newInstance(false);
        ratioToolFragment.setSelectedIndex(1);
    }

    /**
     * Builds display names by dropping the extension, e.g. "Sans.ttf" becomes "Sans". Every asset
     * font name must contain a dot, because substring(0, -1) would throw. A null listing leaves
     * both lists empty.
     */
    private void loadFonts() {
        String[] fonts = AssetLoader.listFonts();
        if (fonts == null) return;
        for (String font : fonts) {
            fontNames.add(font.substring(0, font.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
        }
    }

    /**
     * Commits the open tool. Filter, transform and overlay copy their preview into the committed
     * fields; text and sticker only deselect. Brush, ratio and background need no commit because
     * their changes are already on screen. finishToolEdit then closes the panel.
     */
    private void applyCurrentTool() {
        if (currentToolType == null) return;
        switch (currentToolType) {
            case TEXT_TYPE:
                clearStickerSelection();
                break;
            case TRANSFORM_TYPE:
                saveTransformState();
                break;
            case FILTER_TYPE:
                saveFilterState();
                break;
            case STICKER_TYPE:
                stickerView.deselect();
                break;
            case OVERLAY_TYPE:
                applyOverlayState();
                break;
        }
        toolChanged = false;
        finishToolEdit();
    }

    /**
     * Reverts the open tool. Most cases re-render from committed state with refreshEditor, which
     * also resets the filter preview fields. The sticker and brush cases also clear the drawing
     * view, and overlay copies its committed fields back into the preview ones.
     */
    private void discardCurrentTool() {
        if (currentToolType == null) return;
        switch (currentToolType) {
            case STICKER_TYPE:
                refreshEditor(false);
                drawingView.clear();
                toolChanged = false;
                break;
            case TEXT_TYPE:
            case FILTER_TYPE:
                runOnUiThread(() -> {
                    refreshEditor(false);
                    toolChanged = false;
                });
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(() -> {
                    // Transform discard rebuilds workingBitmap and backupBitmap from the committed
                    // original. refreshEditor(true) then puts originalBitmap back on the surface,
                    // replacing any flip, rotation or crop preview.
                    if (originalBitmap == null) return;
                    if (workingBitmap != null && !workingBitmap.isRecycled()){
                        try {
                            workingBitmap.recycle();
                        } catch (RuntimeException e){
                            e.printStackTrace();
                        }
                    }
                    workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    try {
                        backupBitmap.recycle();
                    } catch (RuntimeException e){
                        e.printStackTrace();
                    }
                    backupBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                    refreshEditor(true);
                    toolChanged = false;
                });
                break;
            case BRUSH_TYPE:
                refreshEditor(false);
                drawingView.clear();
                toolChanged = false;
                break;
            case OVERLAY_TYPE:
                refreshEditor(false);
                // Restores the overlay preview to the committed values, so a later
                // hasOverlayChanges reports no change.
                overlaySelected = overlayApplied;
                currentOverlay = appliedOverlay;
                overlayAlpha = appliedOverlayAlpha;
                break;
        }
        finishToolEdit();
    }

    /**
     * Rotates from backupBitmap with initialMatrix, not from workingBitmap. The result replaces
     * workingBitmap as a separate copy and goes to the surface. refreshEditor(false) keeps that
     * surface bitmap and re-applies the committed filter for display.
     */
    private void rotateImage() {
        Bitmap rotatedBitmap = BitmapUtils.getInstance(this).rotateBitmap(backupBitmap, initialMatrix);
        try {
            workingBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        workingBitmap = rotatedBitmap.copy(rotatedBitmap.getConfig(), true);
        imageSurfaceView.setImageBitmap(rotatedBitmap);
        refreshEditor(false);
    }


    /**
     * Deselects first, so the selection frame and corner controls are not rendered into the file,
     * and saves contentLayout at quality 100 to a fresh path. On success, the share screen is
     * looked up by class name and opened with "image_path"; if it is not found, that is only
     * logged.
     */
    private void saveImage() {
        savedImagePath = FileUtil.newPhotoPath();
        stickerView.deselect();
        FileUtil.saveView(contentLayout, savedImagePath, 100, new FileCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(PhotoEditorActivity.this, R.string.save_image_success, Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(PhotoEditorActivity.this, Class.forName("com.solvenor.catcamera.ShareActivity"));
                    intent.putExtra("image_path", savedImagePath);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditorActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.save_image_failed);
                builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                });
                AlertDialog messageDialog = builder.create();
                messageDialog.show();
            }
        });
    }

    private void selectRatioTool() {
        selectTool(ToolType.RATIO_TYPE);
        trackToolEvent("tool_ratio", "Tool Ratio");
    }

    /**
     * Blurs originalBitmap at the current blurStrength for the background view. The background
     * fragment is created from the first such result and is kept afterwards.
     */
    private void refreshBackground() {
        Bitmap blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurStrength, 1f);
        backgroundImageView.setImageBitmap(blurredBitmap);
        if (backgroundToolFragment == null) {
            backgroundToolFragment = BackgroundFragment.newInstanceWithBitmap(blurredBitmap);
        }
    }

    /**
     * Sizes contentLayout to the image's aspect inside the measured container. Bitmap 1000x500
     * (2.0) in 1080x1920 (0.5625) is wider, giving 1080x540. Bitmap 500x1000 (0.5) in 1080x1600
     * (0.675) is taller, giving 800x1600.
     */
    private void fitImageToContainer(){
        if (workingBitmap == null){
            return;
        }
        // Resets zoom, so the new bounds show the whole image.
        photoView.setScale(1);
        float bitmapW = workingBitmap.getWidth();
        float bitmapH = workingBitmap.getHeight();
        FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        int viewW = containerWidth;
        int viewH = containerHeight;
        if (bitmapW / bitmapH >= viewW * 1f / viewH) {
            newParams.width = (viewW);
            newParams.height = (int) (viewW * bitmapH / bitmapW);
        } else {
            newParams.height = (viewH);
            newParams.width = (int) (viewH * bitmapW / bitmapH);
        }
        contentLayout.setLayoutParams(newParams);
    }

    /**
     * Ratio and background are opened from their own buttons, not from the tools view.
     */
    private void bindRatioAndBackgroundButtons() {
        findViewById(R.id.tvRatio).setOnClickListener(view -> selectRatioTool());
        findViewById(R.id.tvBackground).setOnClickListener(view -> selectBackgroundTool());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("crop_file_path");
                applyCropResult(path);
            }
        }else if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == RESULT_OK && data != null) {
                List<Image> images = data.getParcelableArrayListExtra("images");
                if (images.size() > 0) {
                    new Thread(() -> {
                        try {
                            blurSourceBitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(images.get(0).path)
                                    .submit()
                                    .get();
                            Bitmap blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(blurSourceBitmap, "#unpack @blur lerp " + blurStrength, 1f);
                            runOnUiThread(() -> backgroundImageView.setImageBitmap(blurredBitmap));
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }).start();
                    if (backgroundToolFragment != null) {
                        backgroundToolFragment.showBlurViews();
                    }
                }
            }
        }
    }

    /**
     * Uses the toolbar as the action bar, so its up arrow arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    private void setupToolbar(){
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentToolType == null) {
            FileUtil.clearTempFiles(this);
            super.onBackPressed();
        } else {
            checkToolChanges(currentToolType);
            if (toolChanged) {
                showDiscardDialog();
            } else {
                finishToolEdit();
            }
        }
    }

    /**
     * Commits the previewed filter and intensity, so later refreshEditor calls render with them.
     */
    private void saveFilterState() {
        appliedFilterConfig = currentFilterConfig;
        appliedFilterIntensity = currentFilterIntensity;
    }

    /**
     * Commits the overlay preview. If nothing is selected, the committed overlay is switched off
     * and hidden. If one is selected, its image and alpha are re-applied from the committed
     * values.
     */
    private void applyOverlayState() {
        if (!overlaySelected) {
            overlayApplied = false;
            overlayImageView.setVisibility(View.INVISIBLE);
        } else {
            overlayApplied = true;
            appliedOverlayAlpha = overlayAlpha;
            appliedOverlay = currentOverlay;
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(appliedOverlayAlpha);
            loadOverlayImage(appliedOverlay);
        }
    }

    private void clearStickerSelection() {
        stickerView.deselect();
    }

    /**
     * Makes the transform preview the new base. backupBitmap is reset to a copy too, so the next
     * flip or rotation starts from the committed result.
     */
    private void saveTransformState() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
        try {
            backupBitmap.recycle();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        backupBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
    }

    /**
     * Apply and discard run the same paths as the bottom bar. Cancel leaves the tool open with its
     * preview intact.
     */
    private void showDiscardDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning)
                .setMessage(R.string.apply_confirm_message)
                .setPositiveButton(R.string.apply, (dialog, which) -> applyCurrentTool())
                .setNegativeButton(R.string.discard, (dialog, which) -> discardCurrentTool())
                .setNeutralButton(R.string.cancel, (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Overlays are compared by identity, not equality. For example, with both flags true, the same
     * overlay and alpha 0.7 against an applied 0.5, the result is true. When neither is selected,
     * the stored overlay and alpha are ignored.
     */
    private boolean hasOverlayChanges() {
        boolean changed = false;
        if (overlaySelected != overlayApplied) {
            changed = true;
        } else if (overlaySelected) {
            if (currentOverlay != appliedOverlay) {
                changed = true;
            } else if (overlayAlpha != appliedOverlayAlpha) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Must only run with a tool open, because switching on a null currentToolType throws
     * NullPointerException; every caller returns early or checks for null first. The ratio
     * background comes back in ratio mode, and the brush case hands touches back from the drawing
     * view to the sticker view.
     */
    private void finishToolEdit() {
        if (!fitToScreen){
            ratioBackgroundLayout.setVisibility(View.VISIBLE);
        }
        switch (currentToolType) {
            case TEXT_TYPE:
                stickerView.deselect();
                break;
            case STICKER_TYPE:
                stickerToolFragment.hideStickerPanels();
                break;
            case BRUSH_TYPE:
                drawingView.setDispatch(false);
                drawingView.invalidate();
                stickerView.setDispatchToChild(false);
                drawingView.setDrawingEnabled(false);
                break;
        }
        setToolPanelVisible(false);
        // Clearing the type lets the edit icon and double tap open editors again.
        currentToolType = null;
    }

    /**
     * Crops the originally picked file, not the edited bitmap; the result comes back through
     * REQUEST_CROP_IMAGE.
     */
    private void startCrop() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_path", selectedImages.get(0).path);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    @NonNull
    private TextSticker createDefaultTextSticker() {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(getString(R.string.add_text_here));
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        sticker.setTypefaceStyle(Typeface.NORMAL);
        sticker.resizeText();
        return sticker;
    }

    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    @Override
    public void onBgColorRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(textSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
                    textSticker.setBackgroundColor(selectedColor);
                    stickerView.invalidate();
                    textToolFragment.setBgColor(selectedColor);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onMainBlurClicked() {
        blurSourceBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        refreshBackground();
        backgroundToolFragment.showBlurViews();
    }

    /**
     * The chosen color becomes "#RRGGBB" with the alpha byte dropped, so the background is always
     * opaque: 0x803366CC becomes "#3366CC". The picker starts at opaque white. The image is
     * cleared so the color shows.
     */
    @Override
    public void onColorClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
                    String colorHex = String.format("#%06X", (0xFFFFFF & selectedColor));
                    backgroundImageView.setImageBitmap(null);
                    backgroundImageView.setBackgroundColor(Color.parseColor(colorHex));
                    backgroundToolFragment.disableBlur();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public int getOpacity() {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof DrawableSticker) {
            return sticker.getDrawable().getAlpha();
        } else {
            return 255;
        }
    }

    @Override
    public void onBrush() {
        selectTool(ToolType.BRUSH_TYPE);
        trackToolEvent("tool_brush", "Tool Brush");
    }

    @Override
    public void onTransform() {
        initialMatrix = new Matrix();
        transformMatrix = new Matrix();
        cropLoaded = false;
        selectTool(ToolType.TRANSFORM_TYPE);
        trackToolEvent("tool_transform", "Tool Transform");
    }

    @Override
    public void onFontRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }
        FontSelectDialog dialog = new FontSelectDialog(this);
        dialog.setTitle(R.string.select_font);
        dialog.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectedListener(typeface -> {

                })
                .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                })
                .setPositiveButton(R.string.OK, (dialog1, which) -> {
                    Typeface selectedFont = dialog.getSelectedTypeface();
                    if (selectedFont == null) return;
                    textSticker.setTypeface(selectedFont);
                    stickerView.invalidate();
                });
        AlertDialog selectFontDialog = dialog.create();
        selectFontDialog.show();
    }

    /**
     * Compares the preview with the committed filter. "" against "" is false; a different config
     * is true; the same config with intensity 0.8 against 1.0 is true. Intensity is ignored when
     * no filter is applied.
     */
    public boolean hasFilterChanges() {
        if (!currentFilterConfig.equals(appliedFilterConfig)) {
            return true;
        } else {
            // Now both configs are the same
            if (appliedFilterConfig.equals("")) {
                return false;
            } else {
                // If filter applied with config, we have to check the intensity
                if (currentFilterIntensity == appliedFilterIntensity) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * A loaded crop always counts as a change. Otherwise transformMatrix is compared with
     * initialMatrix by value.
     */
    public boolean hasTransformChanges() {
        if (cropLoaded) {
            return true;
        } else {
            return !transformMatrix.equals(initialMatrix);
        }
    }

    /**
     * An empty path only shows an error. Otherwise the crop is decoded at screen size, and
     * workingBitmap and backupBitmap become ARGB_8888 copies of it. originalBitmap stays unchanged
     * until the transform is applied.
     */
    private void applyCropResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
        } else {
            Point screenSize = BitmapUtils.getInstance(this).getScreenSize();
            Glide.with(this)
                    .asBitmap()
                    .load(result)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Toast.makeText(PhotoEditorActivity.this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d(className, "onResourceReady: " + resource.getConfig().name());
                            if (workingBitmap != null && !workingBitmap.isRecycled()){
                                try {
                                    workingBitmap.recycle();
                                } catch (RuntimeException e){
                                    e.printStackTrace();
                                }
                            }
                            workingBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                            if (backupBitmap != null && !backupBitmap.isRecycled()){
                                try {
                                    backupBitmap.recycle();
                                } catch (RuntimeException e){
                                    e.printStackTrace();
                                }
                            }
                            backupBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                            cropLoaded = true;
                            imageSurfaceView.setImageBitmap( workingBitmap);
                            refreshEditor(false);
                            // Returning true tells Glide the resource was handled here, so the
                            // submit() target does not receive it.
                            return true;
                        }
                    })
                    .submit(screenSize.x, screenSize.y);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_photo, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        bindViews();
        setupToolbar();
        loadingDialog = new DownloadDialog(this);
        initData();
        if (isFinishing()) return;
        initEditor();
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (firstLayoutPass){
                firstLayoutPass = false;
                containerWidth = mainLayout.getWidth();
                containerHeight = mainLayout.getHeight();
                setFitToScreen(fitToScreen);
            }
        });
        drawingView.setDispatch(false);
        drawingView.invalidate();
        // Tracks zoom, so refreshEditor can restore it in ratio mode.
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
            currentScale = scaleFactor;
        });

        bindRatioAndBackgroundButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.itemSave) {
            saveImage();
        }
        return true;
    }

    @Override
    public List<StickerCategory> getCategories() {
        return new ArrayList<>(AssetLoader.loadStickerCategories(this));
    }

    @Override
    public void openPalette() {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(brushSettings.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> brushSettings.setColor(selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onTextColorRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (textSticker == null) return;
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) -> {
                    textSticker.setTextColor(selectedColor);
                    stickerView.invalidate();
                    textToolFragment.setTextColor(selectedColor);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    @Override
    public void onSizeChanged(int progress) {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        float newStroke = progress / 100.0f * 2;
        brushSettings.setSelectedBrushSize(newStroke);
    }

    @Override
    public void onCloseRequested() {
        if (overlayImageView.getVisibility() == View.VISIBLE) {
            overlayImageView.setVisibility(View.GONE);
        }
        overlaySelected = false;
    }

    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextRequested() {
        TextSticker sticker = createDefaultTextSticker();
        textToolFragment = TextEditorFragment.newInstance(new TextInfo(sticker));
        showToolFragment(textToolFragment);
        stickerView.addSticker(sticker);
    }

    @Override
    public void onItalicToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Toggles italic through the typeface style: NORMAL (0) ^ ITALIC (2) gives 2, and calling
        // again returns 0. Bold below uses the fake-bold paint flag instead.
        textSticker.setTypefaceStyle(textSticker.getTypefaceStyle() ^ Typeface.ITALIC);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onBoldToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onImageClicked() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    /**
     * Asset stickers are read from icon.getFull(), and others from their downloaded path. Any
     * failure is only logged and nothing is added.
     */
    private void addSticker(StickerIcon icon) {
        DrawableSticker drawableSticker = null;
        if (icon.isFromAssets()) {
            try (InputStream inputStream = getAssets().open(icon.getFull())) {
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                drawableSticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String path = FileUtil.getStickerPath(this, icon);
                Drawable drawable = Drawable.createFromPath(path);
                drawableSticker = new DrawableSticker(drawable);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (drawableSticker != null) {
            stickerView.addSticker(drawableSticker);
        }
    }

    /**
     * Re-renders the surface with the applied filter and intensity, then drops any preview by
     * copying the applied values back into currentFilterConfig and currentFilterIntensity. With false the
     * surface keeps the bitmap it already holds, which is how a flipped, rotated or cropped
     * preview survives. With true it is reset to originalBitmap first.
     */
    private void refreshEditor(boolean needRefreshBitmap) {
        if (needRefreshBitmap) {
            imageSurfaceView.setImageBitmap(originalBitmap);
        }
        imageSurfaceView.setFilterWithConfig(appliedFilterConfig);
        imageSurfaceView.setFilterIntensity(appliedFilterIntensity);
        Log.d(className, "refreshEditor: "+imageSurfaceView.getImageHandler().getResultBitmap());
        // Rendering finishes asynchronously. The callback moves to the UI thread, shows the result
        // if there is one, then refits the container or restores the saved zoom.
        imageSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
            if (bitmap != null) {
                Log.d(className, "refreshEditor: "+bitmap);
                photoView.setImageBitmap(bitmap);
            }
            if (fitToScreen){
                fitImageToContainer();
            } else {
                photoView.setScale(currentScale);
            }
        }));
        // The preview is reset right away, not in the render callback.
        currentFilterConfig = appliedFilterConfig;
        currentFilterIntensity = appliedFilterIntensity;
        // The committed overlay is re-shown, since a tool preview may have hidden it or changed
        // it.
        if (overlayApplied) {
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(appliedOverlayAlpha);
            loadOverlayImage(appliedOverlay);
        } else {
            overlayImageView.setVisibility(View.INVISIBLE);
        }
        stickerView.deselect();
    }

    /**
     * Sizes contentLayout to w:h inside the container using integer math. 4:3 in 1080x1920 gives
     * 1080x810; 9:16 in 1080x1600 gives 900x1600. The background blur is then refreshed.
     */
    private void fitContainerToRatio(int w, int h){
        FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        int viewW = containerWidth;
        int viewH = containerHeight;
        float containerRatio = w * 1f / h;
        float viewRatio = viewW * 1f / viewH;
        if (containerRatio >= viewRatio) {
            newParams.width = (viewW);
            newParams.height = (viewW * h / w);
        } else {
            newParams.width = (w * viewH / h);
            newParams.height = (viewH );
        }
        contentLayout.setLayoutParams(newParams);
        refreshBackground();
    }

    /**
     * Showing anchors the panel's bottom to the parent's bottom, so it sits inside the layout.
     * Hiding anchors its top to the parent's bottom, so it moves below the visible area. The
     * change is animated with createTransition.
     */
    private void setToolPanelVisible(boolean showExpandPanel) {
        constraintSet.clone(bottomLayout);
        if (showExpandPanel) {
            constraintSet.clear(toolExpandLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(
                    toolExpandLayout.getId(), ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(toolExpandLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(
                    toolExpandLayout.getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        TransitionManager.beginDelayedTransition(bottomLayout, createTransition());
        constraintSet.applyTo(bottomLayout);
    }

    @Override
    public void onBrushChanged(int brushType) {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setSelectedBrush(brushType);
        int progress = (int) ((brushSettings.getSelectedBrushSize() / 2f) * 100);
        brushToolFragment.setStrokeSize(progress);
    }

    @Override
    public void onBackgroundColorSelected(String colorCode) {
        backgroundImageView.setImageBitmap(null);
        backgroundImageView.setBackgroundColor(Color.parseColor(colorCode));
        backgroundToolFragment.disableBlur();
    }

    /**
     * Same steps as rotateImage, but mirrors backupBitmap vertically or horizontally.
     */
    private void flipImage(boolean vertical) {
        Bitmap flippedBitmap = BitmapUtils.getInstance(this).flipBitmap(backupBitmap, vertical, initialMatrix);
        try {
            workingBitmap.recycle();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        workingBitmap = flippedBitmap.copy(flippedBitmap.getConfig(), true);
        imageSurfaceView.setImageBitmap(flippedBitmap);
        refreshEditor(false);
    }

    @Override
    public void onFilter() {
        selectTool(ToolType.FILTER_TYPE);
        trackToolEvent("tool_filter", "Tool Filter");
    }

    @Override
    public void onIntensityChanged(int progress) {
        currentFilterIntensity = progress / 100.0f;
        progressBar.setVisibility(View.VISIBLE);
        imageSurfaceView.setImageBitmap(originalBitmap);
        imageSurfaceView.setFilterWithConfig(currentFilterConfig);
        imageSurfaceView.setFilterIntensity(currentFilterIntensity);
        imageSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            progressBar.setVisibility(View.GONE);
        }));
    }

    @Override
    public Bitmap loadBitmap(String nameBitmap) {
        return CGENativeLibrary.filterImage_MultipleEffects(
                thumbnailBitmap,
                FilterConstants.BITMAP_FILTER_PREFIX + nameBitmap,
                1f
        );
    }

    @Override
    public void onOpacityChanged(int newOpacity) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) return;
        if (sticker instanceof DrawableSticker) {
            ((DrawableSticker) sticker).setAlpha(
                    (int) (newOpacity * 255 / 100.0f)
            );
            stickerView.invalidate();
        }
    }


    @Override
    public void onOverlay() {
        selectTool(ToolType.OVERLAY_TYPE);
        trackToolEvent("tool_overlay", "Tool Overlay");
    }

    /**
     * Preview only: the overlay is shown and recorded as selected, but applied* stays unchanged
     * until applyOverlayState.
     */
    private void showOverlay(Overlay overlay, float opacity) {
        if (overlayImageView.getVisibility() != View.VISIBLE) {
            overlayImageView.setVisibility(View.VISIBLE);
        }
        loadOverlayImage(overlay);
        currentOverlay = overlay;
        overlayAlpha = opacity;
        overlayImageView.setAlpha(overlayAlpha);
        overlaySelected = true;
    }

    private void selectBackgroundTool() {
        selectTool(ToolType.BACKGROUND_TYPE);
        trackToolEvent("tool_background", "Tool Background");
    }

    /**
     * Loads and blurs the background on a worker thread; the blur controls appear before it
     * finishes.
     */
    private void applyBackground(Background background) {
        new Thread(() -> {
            try {
                blurSourceBitmap = Glide.with(PhotoEditorActivity.this)
                        .asBitmap()
                        .load(FileUtil.getBackgroundPath(PhotoEditorActivity.this, background))
                        .submit()
                        .get();
                Bitmap blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(blurSourceBitmap, "#unpack @blur lerp " + blurStrength, 1f);
                runOnUiThread(() -> backgroundImageView.setImageBitmap(blurredBitmap));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }).start();
        backgroundToolFragment.showBlurViews();
    }

    /**
     * Glide.with would throw on a destroyed activity, so the load is skipped once the activity is
     * destroyed. The shared spinner fills the view until the image arrives.
     */
    private void loadOverlayImage(Overlay data) {
        if (overlayLoader == null) {
            overlayLoader = new CircularProgressDrawable(this);
            overlayLoader.setColorSchemeColors(new int[]{getResources().getColor(R.color.colorAccent)});
            overlayLoader.setStrokeWidth(10f);
            overlayLoader.setCenterRadius(30.f);
            overlayLoader.start();
        }
        String overlayPath = FileUtil.getOverlayPath(PhotoEditorActivity.this, data);
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(overlayPath)
                    .apply(
                            new RequestOptions().placeholder(overlayLoader)
                    )
                    .into(overlayImageView);
        }
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        textSticker.setTextAlign(alignment);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextChanged(String text) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker == null) return;
        if (!(currentSticker instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) currentSticker;
        textSticker.setText(text);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onToolSelected(EditTool editTool) {
        switch (editTool) {
            case CROP:
                startCrop();
                break;
            case FLIP_VERTICAL:
                flipImage(true);
                break;
            case FLIP_HORIZONTAL:
                flipImage(false);
                break;
            case ROTATE:
                rotateImage();
        }
    }

    /**
     * Only overlay, filter and transform compute their changes here. Every other tool keeps
     * toolChanged as it is; for the brush it is set by the draw listener.
     */
    private void checkToolChanges(ToolType toolType) {
        switch (toolType) {
            case OVERLAY_TYPE:
                toolChanged = hasOverlayChanges();
                break;
            case FILTER_TYPE:
                toolChanged = hasFilterChanges();
                break;
            case TRANSFORM_TYPE:
                toolChanged = hasTransformChanges();
                break;
        }
    }

    @Override
    public void onFilterSelected(FilterItem filterItem, int position) {
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
        } else {
            if (FileUtil.filterExists(this, filterItem)) {
                applyFilter(filterItem);
            } else {
                FileUtil.downloadFilter(this, filterItem, new DownloadListener() {
                    @Override
                    public void onDownloadFailed(boolean error, String exception) {
                        if (error) {
                            Toast.makeText(PhotoEditorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.showDownloadFailed();
                    }

                    @Override
                    public void onDownloadStarted() {
                        loadingDialog.show();
                        loadingDialog.loadIcon(filterItem.getThumbnail());
                        loadingDialog.showDownloading();
                    }

                    @Override
                    public void onDownloadCompleted() {
                        loadingDialog.showDownloadSuccess();
                        filterToolFragment.updateFilterThumbnail(position);
                        applyFilter(filterItem);
                    }

                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.setProgress(progress);
                    }
                });
            }
        }
    }

    /**
     * Fit mode hides the ratio background and sizes to the image. Ratio mode shows the background,
     * sizes to the chosen ratio and lets PhotoView receive touches.
     */
    private void setFitToScreen(boolean fit){
        if (fit){
            ratioBackgroundLayout.setVisibility(View.GONE);
            fitImageToContainer();
            photoView.setDispatch(false);
        } else {
            ratioBackgroundLayout.setVisibility(View.VISIBLE);
            fitContainerToRatio(ratioWidth, ratioHeight);
            photoView.setDispatch(true);
        }
    }

    /**
     * Builds the preview config from the bitmap name when there is one, otherwise from the raw
     * config. Every new filter starts at intensity 1 and renders from originalBitmap; nothing is
     * committed.
     */
    private void applyFilter(FilterItem filterItem) {
        progressBar.setVisibility(View.VISIBLE);
        currentFilterConfig = TextUtils.isEmpty(filterItem.getNameBitmap()) ? filterItem.getConfig() : FilterConstants.BITMAP_FILTER_PREFIX + filterItem.getNameBitmap();
        Log.d(className, "filter: " + currentFilterConfig);
        imageSurfaceView.setImageBitmap(originalBitmap);
        imageSurfaceView.setFilterWithConfig(currentFilterConfig);
        currentFilterIntensity = 1;
        imageSurfaceView.setFilterIntensity(currentFilterIntensity);
        imageSurfaceView.getResultBitmap(bitmap -> runOnUiThread(() -> {
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            progressBar.setVisibility(View.GONE);
        }));
    }

    @Override
    public void onSticker() {
        selectTool(ToolType.STICKER_TYPE);
        trackToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public List<Bitmap> generateThumbnails(List<FilterItem> filters) {
        if (!filterThumbnailsLoaded) {
            for (int i = 0; i < filters.size(); i++) {
                String config = TextUtils.isEmpty(filters.get(i).getNameBitmap()) ? filters.get(i).getConfig() : FilterConstants.BITMAP_FILTER_PREFIX + filters.get(i).getNameBitmap();
                Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(
                        thumbnailBitmap,
                        config,
                        1f
                );
                filterThumbnails.add(result);
            }
            filterThumbnailsLoaded = true;
        }
        return filterThumbnails;
    }

    @Override
    public void onAlphaChanged(int progress) {
        overlayAlpha = progress * 1.0f / 100;
        overlayImageView.setAlpha(overlayAlpha);
    }

    private float blurStrength = 1f;

    @Override
    public void onBlurChanged(float newStrength) {
        blurStrength = newStrength;
        try {
            Bitmap blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap, "#unpack @blur lerp " + blurStrength, 1f);
            backgroundToolFragment.setBlurredImage(blurredBitmap);
            blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(blurSourceBitmap, "#unpack @blur lerp " + blurStrength, 1f);
            backgroundImageView.setImageBitmap(blurredBitmap);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    @Override
    public void onOverlaySelected(Overlay data, float opacity) {
        if (FileUtil.overlayExists(this, data)) {
            showOverlay(data, opacity);
        } else {
            FileUtil.downloadOverlay(PhotoEditorActivity.this, data, new DownloadListener() {
                @Override
                public void onDownloadFailed(boolean error, String exception) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showDownloadFailed();
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(data.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    showOverlay(data, opacity);
                    overlayToolFragment.refreshOverlay(data);
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onStickerClick(StickerIcon icon) {
        if (icon == null) return;
        if (!icon.isFromAssets() && !FileUtil.stickerExists(this, icon)) {
            FileUtil.downloadSticker(this, icon, new DownloadListener() {
                @Override
                public void onDownloadFailed(boolean error, String exception) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showDownloadFailed();
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(icon.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    addSticker(icon);
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        } else {
            addSticker(icon);
        }
    }

    /**
     * Replaces whatever the panel shows. A failed commit, such as one after the state is saved, is
     * only logged.
     */
    private void showToolFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_tools_expand, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ratio background. Each case records the tool, titles the bar, clears toolChanged,
     * shows its fragment and slides the panel in. Text also adds a new default sticker at once.
     */
    public void selectTool(ToolType frameType) {
        ratioBackgroundLayout.setVisibility(View.GONE);
        switch (frameType) {
            case TEXT_TYPE:
                currentToolType = ToolType.TEXT_TYPE;
                bottomDetailBar.setTitle(R.string.text);
                toolChanged = false;

                TextSticker textSticker = createDefaultTextSticker();
                stickerView.addSticker(textSticker);

                textToolFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));
                showToolFragment(textToolFragment);
                setToolPanelVisible(true);
                break;

            case TRANSFORM_TYPE:
                currentToolType = ToolType.TRANSFORM_TYPE;
                bottomDetailBar.setTitle(R.string.label_transform);
                toolChanged = false;
                showToolFragment(transformToolFragment);
                setToolPanelVisible(true);
                break;

            case FILTER_TYPE:
                currentToolType = ToolType.FILTER_TYPE;
                bottomDetailBar.setTitle(R.string.label_filter);
                toolChanged = false;
                showToolFragment(filterToolFragment);
                setToolPanelVisible(true);
                break;

            case STICKER_TYPE:
                currentToolType = ToolType.STICKER_TYPE;
                bottomDetailBar.setTitle(R.string.label_sticker);
                toolChanged = false;
                showToolFragment(stickerToolFragment);
                setToolPanelVisible(true);
                break;

            case OVERLAY_TYPE:
                currentToolType = ToolType.OVERLAY_TYPE;
                bottomDetailBar.setTitle(R.string.overlay);
                toolChanged = false;
                showToolFragment(overlayToolFragment);
                setToolPanelVisible(true);
                break;

            case BRUSH_TYPE:
                currentToolType = ToolType.BRUSH_TYPE;
                // The brush takes touches from the sticker view, and any stroke then marks the
                // tool as changed.
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomDetailBar.setTitle(R.string.label_brush);
                stickerView.setDispatchToChild(true);
                drawingView.setDrawingEnabled(true);
                toolChanged = false;

                showToolFragment(brushToolFragment);
                setToolPanelVisible(true);

                drawingView.setOnDrawListener(() -> {
                    if (!toolChanged) {
                        toolChanged = true;
                    }
                });
                break;
            case RATIO_TYPE:
                currentToolType = ToolType.RATIO_TYPE;
                bottomDetailBar.setTitle(R.string.ratio);
                toolChanged = false;

                showToolFragment(ratioToolFragment);
                setToolPanelVisible(true);
                break;
            case BACKGROUND_TYPE:
                currentToolType = ToolType.BACKGROUND_TYPE;
                bottomDetailBar.setTitle(R.string.background);
                toolChanged = false;

                showToolFragment(backgroundToolFragment);
                setToolPanelVisible(true);
                break;
        }
    }

    @Override
    public void onFitChanged(boolean fit) {
        fitToScreen = fit;
        setFitToScreen(fit);
    }

    @Override
    public void onFullRatioSelected() {

    }

    @Override
    public void onText() {
        selectTool(ToolType.TEXT_TYPE);
        trackToolEvent("tool_text", "Tool Text");
    }

    /**
     * Logs a tool-usage event through BaseActivity under the shared category.
     */
    private void trackToolEvent(String id, String name) {
        logItemEvent(id, name, EVENT_CATEGORY);
    }

    @Override
    public void onBackgroundSelected(Background data) {
        if (FileUtil.backgroundExists(this, data)) {
            applyBackground(data);
        } else {
            FileUtil.downloadBackground(PhotoEditorActivity.this, data, new DownloadListener() {
                        @Override
                        public void onDownloadFailed(boolean error, String exception) {
                            if (error) {
                                Toast.makeText(PhotoEditorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                            }
                            loadingDialog.showDownloadFailed();
                        }

                        @Override
                        public void onDownloadStarted() {
                            loadingDialog.show();
                            loadingDialog.loadIcon(data.getThumb());
                            loadingDialog.showDownloading();
                        }

                        @Override
                        public void onDownloadCompleted() {
                            loadingDialog.showDownloadSuccess();
                            applyBackground(data);
                            backgroundToolFragment.updateBackground(data);
                        }

                        @Override
                        public void onProgress(int progress) {
                            loadingDialog.setProgress(progress);
                        }
                    }
            );
        }
    }

    @Override
    public void onRatioSelected(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        fitContainerToRatio(ratioWidth, ratioHeight);
    }
}
