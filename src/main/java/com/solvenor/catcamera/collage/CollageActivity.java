/*
 * Runs the collage editor. Photos passed in at start are decoded on worker threads and placed into
 * the areas of a puzzle layout. A row of tools opens one detail fragment at a time, and each
 * fragment reports back through the listener interfaces this activity implements. In single-image
 * mode the same photo fills two slots: slot 0 holds a blurred copy drawn behind, and slot 1 holds
 * the photo itself. Filters run through a hidden GL view one piece at a time, with each result
 * handed to the UI thread, which starts the next piece. currentTool records the open panel; saving
 * renders the photo container to a file.
 */
package com.solvenor.catcamera.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterClickListener;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.collage.layout.FreeLayout;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BitmapUtils;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.FrameColorFragment;
import com.solvenor.catcamera.frame.OverlayFragment;
import com.solvenor.catcamera.frame.StickerFragment;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.FilterListFragment;
import com.solvenor.catcamera.photoeditor.TextEditorFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.util.AssetLoader;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.catcamera.util.ImageFilterHelper;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.solvenor.catcamera.widget.DownloadDialog;
import com.solvenor.catcamera.widget.FontSelectDialog;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;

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
 * Acts as the listener for every tool panel, picker dialog and the filter list. Each fragment's
 * callback lands here and changes the puzzle view, the sticker view or the bitmaps kept in the
 * fields below. Most tool openers share one pattern: they check currentTool, call syncToolType,
 * show the fragment, then slide the panels.
 */
public class CollageActivity extends BaseActivity
        implements
        CollageToolsView.OnCollageToolsClickListener,
        BottomDetailBar.OnDetailBarClickListener,
        PuzzleAdapter.PuzzleSelectListener,
        ImageDetailToolsFragment.DetailToolsListener,
        OverlayFragment.OverlayListener,
        BorderFragment.BorderChangeListener,
        CornerFragment.CornerChangeListener,
        BackgroundFragment.BackgroundListener,
        FrameColorFragment.ColorSelectListener,
        StickerFragment.StickerListener,
        TextEditorFragment.Listener,
        FilterClickListener,
        FilterListFragment.FilterIntensityListener
{
    /**
     * Initial border padding handed to BorderFragment when it is created.
     */
    private static final int DEFAULT_PADDING = 10;
    /**
     * Used in three ways: as the slot index of the blurred background in single-image mode, as the
     * starting slot of each filter chain, and as the initial corner index passed to
     * CornerFragment.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Padding set on the puzzle view at setup. It is also the initial shape padding, so the
     * padding seek bar starts at 10 / 30 * 100 = 33.
     */
    private static final float DEFAULT_PIECE_PADDING = 10;
    /**
     * Initial shape ratio, applied to shape layouts before they are attached and kept in
     * shapeRatio afterwards.
     */
    private static final float DEFAULT_SHAPE_RATIO = 0.7F;
    /**
     * Upper end of the shape padding range. The padding seek bar's 0 to 100 progress maps linearly
     * onto 0 to 30; for example, progress 50 gives 15.
     */
    private static final float MAX_SHAPE_PADDING = 30f;

    /**
     * Request codes for the album picker. The crop and effect screens use the literals 1000 and
     * 1001 instead; onActivityResult tells all five apart by code.
     */
    private static final int REQUEST_PICK_IMAGE = 1202;
    private static final int REQUEST_REPLACE_IMAGE = 1203;
    private static final int REQUEST_PICK_COLLAGE_IMAGES = 1204;
    /**
     * Category string passed with every tool event through logToolEvent.
     */
    private static final String ANALYTICS_EVENT_TAG = "collage_event";
    /**
     * Layout the puzzle view currently shows. onPuzzleSelected replaces it, and setShapeRatio and
     * the border colour setters act only when it is a FreeLayout.
     */
    private PuzzleLayout puzzleLayout;
    private PuzzleLayoutFragment layoutFragment;
    private FilterListFragment filterFragment;
    private ImageDetailToolsFragment toolsFragment;
    private BorderFragment borderFragment;
    private CornerFragment cornerFragment;
    private OverlayFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private FrameColorFragment shapeColorFragment;
    private TextEditorFragment textFragment;
    private StickerFragment stickerFragment;
    /**
     * Starts true, so leaving with no panel open asks whether to save even before any edit. It
     * becomes false only after a save succeeds, and any tool opening or slider move sets it back
     * to true.
     */
    private boolean hasUnsavedChanges = true;
    private boolean isSingleImage;
    /**
     * Single-image mode only: the unblurred photo shown at slot 1. setOriginalBitmap always swaps
     * in a mutable copy.
     */
    private Bitmap originalBitmap;
    /**
     * Single-image mode only: the blurred bitmap at slot 0, rebuilt whenever the blur source or
     * the blur level changes.
     */
    private Bitmap filteredBitmap;
    /**
     * Bitmap the blur is computed from. It may be the same object as originalBitmap, and
     * setOriginalBitmap checks this so it does not recycle a bitmap the blur still reads.
     */
    private Bitmap blurSourceBitmap;
    private DownloadDialog loadingDialog;
    /**
     * Receives each filtered piece during a filter chain. It writes the result into the slot named
     * by currentPieceIndex, then starts the next slot or hides the progress bar.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback pieceLoadCallback;
    /**
     * Receives the result of re-filtering one replaced or cropped piece. Unlike pieceLoadCallback
     * it starts no further work.
     */
    private ImageGLSurfaceView.QueryResultBitmapCallback filterCallback;
    /**
     * Slot that the running filter pass is on. It is written on the UI thread when a result of
     * loadPieceAt arrives, just before pieceLoadCallback, so the callback knows which slot that
     * result belongs to.
     */
    private int currentPieceIndex;
    /**
     * Counts the filter passes started. A result of an earlier pass is dropped, so only the latest
     * pass fills the slots.
     */
    private int filterPass;
    /**
     * Filter config used by the chain in loadPieceAt. It stays null until applyFilter runs the
     * first time.
     */
    private String currentFilterConfig;
    /**
     * Hands the native filter library a way to load images named inside a config. Files are read
     * from the app's private files directory.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    private Toolbar toolbar;
    private ConstraintLayout rootView;
    private LinearLayout toolsContainer;
    private CollageToolsView collageToolsView;
    private BottomDetailBar bottomDetailBar;
    private LinearLayout detailContainer;
    private SquarePuzzleView puzzleView;
    private ProgressBar progressBar;
    private ImageView overlayImageView;
    private FrameLayout detailFrame;
    private ConstraintLayout photoContainer;
    private StickerView stickerView;
    private ConstraintLayout blurSizeContainer;
    private SeekBar oneSizeSeekBar;
    private SeekBar shapePaddingSeekBar;
    private ImageGLSurfaceView glSurfaceView;
    /**
     * True between onStart and onStop. The worker in loadPieceBitmaps checks it on the UI thread
     * before adding pieces, so pieces are not added while the activity is stopped.
     */
    private boolean isActive;
    private List<Image> selectedImages;
    /**
     * Bitmap held for each slot, kept in the same order as the puzzle view's pieces. It stays null
     * until the first load; after that, loadPieceBitmaps reuses the list without decoding again,
     * including after a layout change.
     */
    private List<Bitmap> pieceBitmaps;
    /**
     * Cleared when a piece is tapped and its tools panel opens. It is set again only when that
     * panel closes through onRightClick, onLeftClick or onBackPressed, so taps on other pieces are
     * ignored meanwhile.
     */
    private boolean canSelectPiece = true;
    /**
     * Source path for each slot, indexed like pieceBitmaps. In single-image mode it holds the same
     * path twice.
     */
    private List<String> piecePaths = new ArrayList<>();
    /**
     * One ConstraintSet reused by both panel transitions. Each transition first clones the current
     * root layout into it.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Panel that is open, or UNKNOWN when only the tool row shows. onBackPressed and the sticker
     * listeners read it to decide whether to close a panel or leave the screen.
     */
    private ToolType currentTool = ToolType.UNKNOWN;
    /**
     * Lerp amount inserted into every blur config string built here. onBlurChanged updates it.
     */
    private float blurIntensity = 1.0f;
    private float shapeRatio = DEFAULT_SHAPE_RATIO;
    private float shapePadding = DEFAULT_PIECE_PADDING;
    /**
     * Set after the first font request, so the asset font list is read at most once.
     */
    private boolean fontsLoaded = false;
    /**
     * Font typefaces and display names are kept as parallel lists: entry i in fontTypefaces
     * belongs to entry i in fontNames.
     */
    private ArrayList<Typeface> fontTypefaces = new ArrayList<>();
    private ArrayList<String> fontNames = new ArrayList<>();
    /**
     * Filter config for each slot. An empty string means no filter. The crop and replace paths
     * read it so a reloaded piece gets its slot's filter again.
     */
    private List<String> pieceFilterConfigs = new ArrayList<>();
    /**
     * Strength passed to the GL view with each filter query. The intensity slider updates it.
     */
    private float filterIntensity = FilterListFragment.DEFAULT_INTENSITY;

    /**
     * Builds a text sticker with the placeholder text, centred, in the accent colour and normal
     * style. resizeText runs last so the sticker's bounds fit the text that was set.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(AppResources.ResString.add_text_here));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(ContextCompat.getColor(this, AppResources.Color.colorAccent));
        textSticker.setTypefaceStyle(Typeface.NORMAL);
        textSticker.resizeText();

        return textSticker;
    }

    /**
     * Builds the animation used whenever the panels move. Bounds change over 350 ms, and the
     * anticipate-overshoot curve with tension 1.0 makes panels swing slightly past their end and
     * settle back.
     */
    private static Transition createBoundsTransition() {
        Transition transition = new ChangeBounds();

        AnticipateOvershootInterpolator overshoot = new AnticipateOvershootInterpolator(1.0f);
        transition.setDuration(350);
        transition.setInterpolator(overshoot);
        return transition;
    }

    /**
     * Returns to the tool-row state and mirrors applyDetailConstraints. The toolbar is pinned to
     * the top, the tool row to the bottom, and the detail container's top is tied to the parent's
     * bottom, so the container sits just below the screen.
     */
    private void applyToolsConstraints() {
        // Cloning first keeps every other constraint of the current layout. Only the anchors
        // cleared and reconnected below change.
        constraintSet.clone(rootView);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(
                toolbar.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
        );

        // Each old anchor is cleared before the opposite one is connected, so a view is never tied
        // both ways at once.
        constraintSet.clear(toolsContainer.getId(), ConstraintSet.TOP);

        constraintSet.connect(
                toolsContainer.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        );

        constraintSet.clear(detailContainer.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(
                detailContainer.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        );

        // The transition must be started before applyTo, so the constraint change is animated and
        // not applied instantly.
        TransitionManager.beginDelayedTransition(rootView, createBoundsTransition());
        constraintSet.applyTo(rootView);
    }

    /**
     * Sets up data and behaviour after the views are bound. The order matters: paths and filter
     * configs exist before setupPuzzleView starts the background decode, and the fragments exist
     * before any tool can open them.
     */
    private void initData() {
        overlayImageView.setImageAlpha(0);
        // Photos chosen on the previous screen. Their count picks the layouts, the mode and the
        // decode sizes.
        selectedImages = getIntent().getParcelableArrayListExtra("list_image");

        // piecePaths and pieceFilterConfigs are filled from the same list, so their indices line
        // up with the slots.
        initPiecePaths(selectedImages);
        initFilterConfigs(selectedImages);

        // The layout fragment gets the photo count so it can list layouts for that count.
        layoutFragment = PuzzleLayoutFragment.newInstance(selectedImages.size());
        filterFragment = FilterListFragment.newInstance();
        // A count of one is passed so the tools fragment can adapt to single-image mode.
        toolsFragment = ImageDetailToolsFragment.newInstance(selectedImages.size() == 1);
        borderFragment = BorderFragment.newInstance(DEFAULT_PADDING);
        cornerFragment = CornerFragment.newInstance(DEFAULT_INDEX);
        overlayFragment = OverlayFragment.newInstance();

        if (!isSingleImage) {
            backgroundFragment = BackgroundFragment.newInstance();
        }

        shapeColorFragment = FrameColorFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        isSingleImage = selectedImages.size() == 1;

        // Single-image mode shows the blur and size controls and the shape colour tool. Swapping
        // is turned off because the two slots are the background and the photo, not two photos.
        if (isSingleImage) {
            blurSizeContainer.setVisibility(View.VISIBLE);
            collageToolsView.setShapeColorVisibility(View.VISIBLE);
            setupSeekBars();
            puzzleView.setCanSwap(false);
        } else {
            blurSizeContainer.setVisibility(View.GONE);
            collageToolsView.setShapeColorVisibility(View.GONE);
        }

        // The native library calls loadImage by name when a config refers to an image. The name is
        // resolved under the app's files directory, and null comes back when the file is missing
        // or cannot be opened.
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);

                File inputFile = new File(getFilesDir(), name);
                if(inputFile.exists()) {
                    try (FileInputStream is = new FileInputStream(inputFile)) {
                        return BitmapFactory.decodeStream(is);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // Called with the bitmap once the library has used it. It is recycled at once, and a
            // failure there is only logged.
            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                try {
                    bmp.recycle();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };

        // The same callback goes both to the filter list, for its previews, and globally to the
        // native library, for filtering here.
        filterFragment.setImageLoadCallback(loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

        // The puzzle view is set up first, which starts the background decode; then the sticker
        // icons and the GL result callbacks are set up.
        setupPuzzleView();
        setupStickerView();
        setupImageCallbacks();
    }

    /**
     * Sets up the sticker overlay. Four corner handles are created (delete, zoom, flip, edit), and
     * the second argument of each picks its corner in the sticker library's numbering. Listeners
     * then link sticker gestures to the text and sticker panels.
     */
    private void setupStickerView() {
        BitmapStickerIcon close = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp),
                0
        );
        close.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scale = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp),
                3
        );
        scale.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flip = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp),
                1);
        flip.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon edit = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, AppResources.Drawable.ic_mode_edit),
                2);
        // Releasing the edit handle on a text sticker opens a text editor filled from that
        // sticker, slides the panel up and locks the puzzle. On an image sticker it reopens the
        // sticker panel.
        edit.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView view, MotionEvent event) {

                Sticker currentSticker = view.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    currentTool = ToolType.TEXT_TYPE;

                    textFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) currentSticker));

                    showFragment(textFragment);
                    applyDetailConstraints();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandlingPieces();
                    view.setSelected(true);
                } else if (view.getCurrentSticker() instanceof DrawableSticker) {
                    // currentTool is reset first because onStickerSelected does nothing when the
                    // sticker tool is already current. The reset makes the panel open in every
                    // case.
                    currentTool = ToolType.UNKNOWN;
                    onStickerSelected();
                    view.setSelected(true);
                }
            }

            @Override
            public void onActionDown(StickerView view, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView view, MotionEvent event) {

            }
        });

        // Passed as one list; each icon's position argument decides where it is drawn.
        stickerView.setIcons(Arrays.asList(close, scale, flip, edit));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        // Stickers are constrained to the view and do not pass touches on to children, so dragging
        // a sticker does not move the puzzle beneath it.
        stickerView.setConstrained(true);
        stickerView.setDispatchToChild(false);

        // Touching outside a sticker closes the sticker panel. Deleting a sticker closes the
        // sticker or text panel. Both go through onBackPressed, which only slides the panel away
        // when a tool is set and shows no dialog.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerTouchedOutside() {
                if (currentTool == ToolType.STICKER_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (currentTool == ToolType.STICKER_TYPE || currentTool == ToolType.TEXT_TYPE) {
                    onBackPressed();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            // Double-tapping an image sticker only records the sticker tool, with no panel opened.
            // Double-tapping a text sticker opens the text editor filled from it, in the same way
            // as the edit handle.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof DrawableSticker) {
                    currentTool = ToolType.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    currentTool = ToolType.TEXT_TYPE;

                    textFragment = TextEditorFragment.newInstance(new TextInfo((TextSticker) sticker));

                    showFragment(textFragment);
                    applyDetailConstraints();
                    puzzleView.setTouchEnable(false);
                    puzzleView.clearHandlingPieces();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Prepares the GL view that only filters bitmaps, and the two callbacks that take its results.
     * Alpha 0 keeps the view invisible, so it filters without showing anything.
     */
    private void setupImageCallbacks() {
        glSurfaceView.setAlpha(0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // One step of the filter chain. A null result ends the chain at that slot. Otherwise the
        // UI thread stores the result and either starts the next slot or, after the last path,
        // hides the progress bar.
        pieceLoadCallback = bmp -> {
            if (bmp == null) {
                return;
            }

            runOnUiThread(() -> {
                // In single-image mode every chain result goes to the photo slot. With two paths,
                // slot 0's result and then slot 1's result each replace the photo, and the chain
                // stops after index 1.
                if (isSingleImage) {
                    setOriginalBitmap(bmp);
                } else {
                    // Slots outside the current bitmap list are skipped, but the chain still moves
                    // on to the next path.
                    if (currentPieceIndex >= 0 && currentPieceIndex < pieceBitmaps.size()) {
                        // remove followed by add at the same index keeps the list length and
                        // order. The new bitmap then replaces that piece in the view.
                        pieceBitmaps.remove(currentPieceIndex);
                        pieceBitmaps.add(currentPieceIndex, bmp);
                        puzzleView.replace(bmp, currentPieceIndex);
                        puzzleView.refresh();
                        puzzleView.requestLayout();
                    }
                }

                // Filter the pieces one after another until the last path is done
                if (currentPieceIndex == (piecePaths.size() - 1)) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // For three paths the chain runs 0, 1, 2 and hides the bar after 2. Each step
                    // starts only after the previous result is stored.
                    loadPieceAt(currentPieceIndex + 1);
                }
            });
        };

        // Handles one re-filtered piece after a crop or a replaced photo. In single-image mode the
        // result becomes the photo, the blur is rebuilt from it and a background fragment is
        // created around the new blur. In multi-image mode the result replaces the piece being
        // handled.
        filterCallback = bmp -> {
            if (bmp == null) {
                return;
            }

            if (isSingleImage) {
                runOnUiThread(() -> {
                    setOriginalBitmap(bmp);
                    setFilteredFromSource(bmp);
                    filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                            originalBitmap,
                            "#unpack @blur lerp " + blurIntensity,
                            1.0f
                    );

                    backgroundFragment = BackgroundFragment.newInstanceWithBitmap(filteredBitmap);
                });
            } else {
                runOnUiThread(() -> {
                    // The position is read when the result arrives, so it is the piece handled at
                    // that moment.
                    int handlingPiecePosition = puzzleView.getHandlingPiecePosition();
                    pieceBitmaps.remove(handlingPiecePosition);
                    pieceBitmaps.add(handlingPiecePosition, bmp);
                    puzzleView.replace(bmp, "");
                });
            }
        };
    }

    /**
     * Picks the first layout that PuzzleUtils lists for the given photo count.
     */
    private PuzzleLayout createPuzzleLayout(int size) {
        return PuzzleUtils.getLayoutsByCount(size).get(0);
    }

    /**
     * Looks up every view by id. It must run right after setContentView and before any other setup
     * touches these fields.
     */
    private void bindViews() {
        toolbar = findViewById(AppResources.Id.toolbar);
        rootView = findViewById(AppResources.Id.rootView);
        toolsContainer = findViewById(AppResources.Id.llCollageTools);
        collageToolsView = findViewById(AppResources.Id.collageTools);
        bottomDetailBar = findViewById(AppResources.Id.bottomDetailBar);
        detailContainer = findViewById(AppResources.Id.llDetail);
        puzzleView = findViewById(AppResources.Id.squarePuzzleView);
        progressBar = findViewById(AppResources.Id.progressBar);
        overlayImageView = findViewById(AppResources.Id.imgFilter);
        detailFrame = findViewById(AppResources.Id.flContainDetail);
        photoContainer = findViewById(AppResources.Id.clPhoto);
        stickerView = findViewById(AppResources.Id.stickerView);
        blurSizeContainer = findViewById(AppResources.Id.clBlurSize);
        oneSizeSeekBar = findViewById(AppResources.Id.seekBarOneSize);
        shapePaddingSeekBar = findViewById(AppResources.Id.seekBarShapePadding);
        glSurfaceView = findViewById(AppResources.Id.imgSurfaceView);
    }

    /**
     * Reads the font files from assets. Each display name drops the extension, so "Serif.ttf"
     * becomes "Serif", and each typeface is created from "fonts/" plus the file name. A null list
     * loads nothing, and because the caller still marks fonts as loaded, the list is not read
     * again.
     */
    private void loadFonts() {
        String[] fonts = AssetLoader.listFonts();

        if (fonts == null) {
            return;
        }

        for (String font : fonts) {
            fontNames.add(font.substring(0, font.lastIndexOf('.')));
            fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
        }
    }

    /**
     * Runs on a worker thread, because each Glide get() blocks until decoding ends. It decodes
     * only while pieceBitmaps is null, then adds pieces to the puzzle view on the UI thread,
     * repeating bitmaps when there are fewer than areas.
     */
    private void loadPieceBitmaps() {
        final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

        if (pieceBitmaps == null) {
            pieceBitmaps = new ArrayList<>();

            // Single-image mode decodes one photo bounded to a screen-width square. The list
            // becomes [blurred copy, photo copy], matching slot 0 as background and slot 1 as
            // photo.
            if (isSingleImage) {
                try {
                    if (originalBitmap != null) {
                        try {
                            originalBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    originalBitmap = Glide.with(this)
                            .asBitmap()
                            .load(selectedImages.get(0).path)
                            .submit(screenSize.x, screenSize.x)
                            .get();

                    // The blur source starts as the same object as the photo, so setOriginalBitmap
                    // keeps it alive.
                    blurSourceBitmap = originalBitmap;

                    if (filteredBitmap != null) {
                        try {
                            filteredBitmap.recycle();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    // The first blur always uses lerp 1.0, the same value blurIntensity starts
                    // with.
                    filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                            originalBitmap,
                            "#unpack @blur lerp 1.0",
                            1.0f
                    );

                    backgroundFragment = BackgroundFragment.newInstanceWithBitmap(filteredBitmap);

                    // Copies go into the list, so the pieces do not share bitmap objects with the
                    // fields that are recycled later.
                    Bitmap filteredCopy = filteredBitmap.copy(filteredBitmap.getConfig(), true);
                    pieceBitmaps.add(filteredCopy);

                    Bitmap originalCopy = originalBitmap.copy(originalBitmap.getConfig(), true);
                    pieceBitmaps.add(originalCopy);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            } else {
                // More photos means smaller decodes: 6 or more are bounded at 300 px, 4 or 5 at
                // 500 px, and up to 3 at the screen width. For example, four photos decode within
                // 500 by 500.
                int limitSize = screenSize.x;

                if (selectedImages.size() > 5) {
                    limitSize = 300;
                } else if (selectedImages.size() > 3) {
                    limitSize = 500;
                }

                // A photo that fails to decode is skipped, so the list can end up shorter than the
                // photo count.
                for (int i = 0; i < selectedImages.size(); i++) {
                    try {
                        Bitmap bmp = Glide.with(this)
                                .asBitmap()
                                .load(selectedImages.get(i).path)
                                .submit(limitSize, limitSize)
                                .get();

                        pieceBitmaps.add(bmp);
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The smaller of the bitmap count and the layout's area count. It is used as the modulus
        // when there are fewer bitmaps than areas.
        int size = pieceBitmaps.size() > puzzleLayout.getAreaCount()
                ? puzzleLayout.getAreaCount()
                : pieceBitmaps.size();

        // Pieces may only be added to the view on the UI thread. isActive is checked there, at the
        // moment of adding, and not on the worker.
        runOnUiThread(() -> {
            if (isActive) {
                // With fewer bitmaps, they repeat in order. For 2 bitmaps and 3 areas, the slots
                // get bitmaps 0, 1, 0. With none decoded, no piece is added.
                if (size > 0 && pieceBitmaps.size() < puzzleLayout.getAreaCount()) {
                    for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                        puzzleView.addPiece(pieceBitmaps.get(i % size));
                    }
                } else {
                    // Runs when there are at least as many bitmaps as areas, and also when none
                    // were decoded; the whole list is handed over at once.
                    puzzleView.addPieces(pieceBitmaps);
                }

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the current collage. The path is taken first, and an empty path stops with an error
     * toast. Otherwise the photo container is rendered to that path at quality 100, and on success
     * the share screen opens.
     */
    private void saveCollage() {
        progressBar.setVisibility(View.VISIBLE);
        String path = FileUtil.newPhotoPath();

        if (TextUtils.isEmpty(path)) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, AppResources.ResString.error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Deselecting first keeps the sticker handles and border out of the saved image.
        stickerView.deselect();

        // The callbacks hide the progress bar in both outcomes. Only success clears the unsaved
        // flag.
        FileUtil.saveView(photoContainer, path, 100, new FileCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(
                        CollageActivity.this,
                        getString(AppResources.ResString.saved_in_file) + path,
                        Toast.LENGTH_SHORT
                ).show();
                // The share screen is looked up by class name. If it cannot be found the user
                // stays here, but the save still counts as done.
                try {
                    Intent intent = new Intent(
                            CollageActivity.this,
                            Class.forName("com.solvenor.catcamera.ShareActivity"));
                    intent.putExtra("image_path", path);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                hasUnsavedChanges = false;
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);

                Toast.makeText(
                        CollageActivity.this,
                        AppResources.ResString.error,
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    /**
     * Blurs originalBitmap at the current level and hands the result to the background fragment
     * for its preview. applyBlurLevel, by contrast, blurs blurSourceBitmap for the slot itself.
     */
    private void refreshBlurBackground() {
        Bitmap bmp = CGENativeLibrary.filterImage_MultipleEffects(
                originalBitmap,
                "#unpack @blur lerp " + blurIntensity,
                1.0f
        );

        backgroundFragment.setBlurredImage(bmp);
    }

    /**
     * Shows the progress bar and decodes on a new thread. loadPieceBitmaps hides the bar on the UI
     * thread when it is done.
     */
    private void loadPiecesAsync() {
        progressBar.setVisibility(View.VISIBLE);

        new Thread(this::loadPieceBitmaps).start();
    }

    /**
     * Attaches the default layout for the photo count and sets the look of the pieces and lines.
     * It then registers piece taps and starts loading. A null layout stops here, so no pieces are
     * loaded.
     */
    private void setupPuzzleView() {
        puzzleLayout = createPuzzleLayout(selectedImages.size());

        if (puzzleLayout == null) {
            return;
        }

        // Shape layouts take the current padding and ratio before they are attached, so the first
        // draw already uses them.
        if (puzzleLayout instanceof com.xiaopo.flying.puzzle.shape.ShapeLayout) {
            com.xiaopo.flying.puzzle.shape.ShapeLayout shapeLayout = (com.xiaopo.flying.puzzle.shape.ShapeLayout) puzzleLayout;
            shapeLayout.setShapePadding(shapePadding);

            shapeLayout.setShapeRatio(shapeRatio);
        }

        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setPiecePadding(DEFAULT_PIECE_PADDING);
        puzzleView.setPieceRadian(0);
        // Lines between pieces are transparent; only the selected piece gets a black outline and
        // handle bar.
        puzzleView.setLineColor(getResources().getColor(android.R.color.transparent));
        puzzleView.setBackgroundColor(Color.WHITE);
        puzzleView.setSelectedLineColor(Color.BLACK);
        puzzleView.setHandleBarColor(Color.BLACK);
        puzzleView.setAnimateDuration(300);

        // Tapping a piece opens the tools panel for it. canSelectPiece blocks further taps until
        // that panel is closed.
        puzzleView.setOnPieceSelectedListener((piece, pos) -> {
            if (!canSelectPiece) {
                return;
            }

            // The first piece of a single image collage is its blurred background
            if (isSingleImage && pos == 0) {
                return;
            }

            // Touch on the puzzle view stays on here, unlike the other tools, so the selected
            // piece can still be moved while its tools are open.
            canSelectPiece = false;
            currentTool = ToolType.TOOLS_TYPE;

            bottomDetailBar.setTitle(currentTool.getTitle(this));
            showFragment(toolsFragment);
            applyDetailConstraints();

            hasUnsavedChanges = true;
        });

        loadPiecesAsync();
    }

    /**
     * Only called in single-image mode. The first bar sets the shape ratio and the second the
     * shape padding. Each starting progress is set before its listener is attached, so setting it
     * does not trigger a change.
     */
    private void setupSeekBars() {
        oneSizeSeekBar.setProgress(70);

        oneSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The ratio is the fraction of the bar's maximum. For example, progress 70 of a
                // maximum of 100 gives 0.7.
                shapeRatio = progress * 1.0f / seekBar.getMax();

                setShapeRatio(shapeRatio);

                hasUnsavedChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Progress comes from the current padding. For example, 10 / 30 * 100 = 33.33, which
        // truncates to 33.
        shapePaddingSeekBar.setProgress((int) (shapePadding / MAX_SHAPE_PADDING * 100));

        shapePaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inverse mapping. For example, progress 33 gives 33 / 100 * 30 = 9.9.
                shapePadding = progress * 1.0f / 100 * MAX_SHAPE_PADDING;

                puzzleView.setShapePadding(shapePadding);

                hasUnsavedChanges = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Installs the toolbar as the action bar and shows the up arrow. The arrow's press reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Slides into the detail state. The toolbar's bottom is tied to the parent's top with a 10 px
     * margin, so it moves up off screen. The tool row's top is tied to the parent's bottom, so it
     * drops off. The detail container is pinned to the bottom, so it rises into view.
     */
    private void applyDetailConstraints() {
        constraintSet.clone(rootView);

        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);

        constraintSet.connect(
                toolbar.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                10);

        constraintSet.clear(toolsContainer.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(
                toolsContainer.getId(),
                ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(detailContainer.getId(), ConstraintSet.TOP);

        constraintSet.connect(
                detailContainer.getId(),
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootView, createBoundsTransition());
        constraintSet.applyTo(rootView);
    }

    /**
     * Records the tool chosen in the tool row, disables touch on the puzzle while a panel is open
     * and titles the detail bar. Touch comes back on when the panel closes.
     */
    private void syncToolType() {
        currentTool = collageToolsView.getType();
        puzzleView.setTouchEnable(false);

        bottomDetailBar.setTitle(currentTool.getTitle(this));
    }

    @Override
    public void onDetailToolsOpened() {

    }

    @Override
    public void onDetailToolsClosed() {

    }

    @Override
    public void onZoomOut() {
        puzzleView.zoomOut();
    }

    /**
     * Opens the effect screen for the path of the handled piece. Its result comes back under code
     * 1001, and onActivityResult then stores the filter key and loads the output.
     */
    @Override
    public void onEffect() {
        try {
            // The handled position indexes piecePaths. An index out of bounds is caught and only
            // logged, and no screen opens.
            String currentPath = piecePaths.get(puzzleView.getHandlingPiecePosition());


            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", currentPath);
            startActivityForResult(intent, 1001);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a colour picker for the selected text sticker's background, starting from its current
     * colour. OK sets the colour on both the sticker and the open text editor. Nothing happens
     * unless a text sticker is selected.
     */
    @Override
    public void onBgColorRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();

        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.ResString.choose_color)
                .initialColor(currentTextSticker.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.ResString.OK, (dialog, selectedColor, allColors) -> {
                    currentTextSticker.setBackgroundColor(selectedColor);
                    stickerView.invalidate();
                    textFragment.setBgColor(selectedColor);
                })
                .setNegativeButton(AppResources.ResString.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    /**
     * Picks one colour for the shape border and for the background behind the pieces. The border
     * part applies only when the layout is a FreeLayout.
     */
    @Override
    public void onColorIconClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.ResString.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.ResString.OK, (dialog, selectedColor, allColors) -> {
                    // Masking keeps only the RGB bits, so alpha is dropped. For example,
                    // 0x80FF0000 gives "#FF0000", which parses back as fully opaque.
                    String color = String.format("#%06X", 0xFFFFFF & selectedColor);
                    applyShapeBorderColor(color);
                    setPieceBackgroundColor(color);
                })
                .setNegativeButton(AppResources.ResString.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    /**
     * Rebuilds the blur from the current photo, so a background image or colour is replaced by the
     * blurred photo again.
     */
    @Override
    public void onMainBlurClicked() {
        setFilteredFromSource(originalBitmap);
        backgroundFragment.showBlurViews();
    }

    /**
     * Opens the crop screen for one path. In single-image mode it is the first chosen photo's
     * path; in multi-image mode it is the handled piece's path, when that index is within
     * selectedImages. An empty path shows an error and opens nothing. The result returns under
     * code 1000.
     */
    @Override
    public void onCrop() {
        String currentPath;

        if (isSingleImage) {
            currentPath = selectedImages.get(0).path;
        } else {
            int currentPiecePosition = puzzleView.getHandlingPiecePosition();

            if (currentPiecePosition >= 0 && currentPiecePosition < selectedImages.size()) {
                currentPath = selectedImages.get(currentPiecePosition).path;
            } else {
                currentPath = "";
            }
        }

        if (!TextUtils.isEmpty(currentPath)) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", currentPath);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, AppResources.ResString.error_when_effect_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the album picker to choose a new photo for the handled piece. replaceSelectedImages
     * handles the result.
     */
    @Override
    public void onChangePhoto() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_PICK_COLLAGE_IMAGES);
    }

    /**
     * In single-image mode the chosen colour fills slot 0 as a solid square and the blur is turned
     * off in the background panel. In multi-image mode it colours the view behind the pieces.
     */
    @Override
    public void onColorClicked() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.ResString.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.ResString.OK, (dialog, selectedColor, allColors) -> {
                    String color = String.format("#%06X", 0xFFFFFF & selectedColor);

                    if (isSingleImage) {
                        fillBackgroundColor(color);
                        backgroundFragment.disableBlur();
                    } else {
                        setPieceBackgroundColor(color);
                    }
                })
                .setNegativeButton(AppResources.ResString.cancel, (dialog, which) -> dialog.cancel())
                .build().show();
    }

    /**
     * In single-image mode the photo bitmap itself is flipped and swapped in; in multi-image mode
     * the puzzle view flips the handled piece.
     */
    @Override
    public void onFlipHor() {
        if (isSingleImage) {
            setOriginalBitmap(ImageFilterHelper.flipHorizontal(originalBitmap));
        } else {
            puzzleView.flipHorizontally();
        }
    }

    /**
     * The common tool-opening pattern: log the event, and if the panel is not already open, mark
     * changes, take the tool type from the row, show its fragment and slide the panels. Pressing
     * the same tool again does nothing.
     */
    @Override
    public void onCornerSelected() {
        logToolEvent("tool_corner", "Tool Corner");
        if (!currentTool.isSameType(ToolType.CORNER_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(cornerFragment);
            applyDetailConstraints();
        }
    }

    @Override
    public void onZoomIn() {
        puzzleView.zoomIn();
    }

    @Override
    public void onFontRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();

        if (!fontsLoaded) {
            loadFonts();
            fontsLoaded = true;
        }

        FontSelectDialog builder = new FontSelectDialog(this);
        builder.setTitle(AppResources.ResString.select_font);
        builder.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectedListener(typeface -> {
                })
                .setNegativeButton(AppResources.ResString.cancel, (dialog, which) -> {
                })
                .setPositiveButton(AppResources.ResString.OK, (dialog, which) -> {
                    Typeface selectedTypeface = builder.getSelectedTypeface();

                    if (selectedTypeface == null) {
                        return;
                    }

                    currentTextSticker.setTypeface(selectedTypeface);
                    stickerView.invalidate();
                });

        builder.create().show();
    }

    /**
     * Shows the layout list. A pick arrives in onPuzzleSelected.
     */
    @Override
    public void onLayoutSelected() {
        logToolEvent("tool_layout", "Tool Layout");

        if (!currentTool.isSameType(ToolType.LAYOUT_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(layoutFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Confirm in the detail bar: slides the panels back, releases piece selection when the piece
     * tools were open, clears the tool, re-enables touch and deselects any sticker. Changes made
     * in the panel are kept.
     */
    @Override
    public void onRightClick() {
        applyToolsConstraints();

        if (currentTool.isSameType(ToolType.TOOLS_TYPE)) {
            puzzleView.clearHandlingPieces();
            canSelectPiece = true;
        }

        currentTool = ToolType.UNKNOWN;
        puzzleView.setTouchEnable(true);
        stickerView.deselect();
    }

    @Override
    public void onLeftClick() {
        // Cancelling the overlay panel hides the overlay image by setting its alpha to 0.
        if (currentTool.isSameType(ToolType.OVERLAY_TYPE)) {
            overlayImageView.setImageAlpha(0);
        }

        // Apart from hiding the overlay, cancel behaves like confirm, so changes made in other
        // panels stay.
        onRightClick();
    }

    /**
     * Opens the border panel; onBorderChanged then applies its values while this tool is current.
     */
    @Override
    public void onBorderSelected() {
        logToolEvent("tool_border", "Tool Border");

        if (!currentTool.isSameType(ToolType.BORDER_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(borderFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Picks an image to use behind the collage. In single-image mode it becomes the new blur
     * source, through applyLoadedImage. In multi-image mode it becomes the puzzle view's
     * background drawable, through loadSelectedImages.
     */
    @Override
    public void onImageClicked() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);

        if (isSingleImage) {
            startActivityForResult(intent, REQUEST_REPLACE_IMAGE);
        } else {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Sends each returned screen to its loader by request code. Only RESULT_OK with data is
     * handled; a cancelled screen changes nothing.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_COLLAGE_IMAGES && resultCode == RESULT_OK && data != null) {
            replaceSelectedImages(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            loadSelectedImages(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == REQUEST_REPLACE_IMAGE && resultCode == RESULT_OK && data != null) {
            applyLoadedImage(data.getParcelableArrayListExtra("images"));
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String effectFile = data.getStringExtra("effect_file");
            String configKey = data.getStringExtra("config_key");
            storeFilterConfig(configKey);
            loadEffectImage(effectFile);
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            loadCroppedImage(data.getStringExtra("crop_file_path"));
        }
    }

    /**
     * With a panel open, back only closes it and restores the tool state. With no panel open,
     * unsaved work prompts: save, discard (temporary files are cleared, then the screen finishes),
     * or cancel. Saved work clears temporary files and leaves.
     */
    @Override
    public void onBackPressed() {
        if (!currentTool.isSameType(ToolType.UNKNOWN)) {
            applyToolsConstraints();

            if (currentTool.isSameType(ToolType.TOOLS_TYPE)) {
                puzzleView.clearHandlingPieces();
                canSelectPiece = true;
            }

            puzzleView.setTouchEnable(true);
            currentTool = ToolType.UNKNOWN;
        } else {
            // Save runs saveCollage and keeps the screen open; the share screen opens on success.
            if (hasUnsavedChanges) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(AppResources.ResString.warning)
                        .setMessage(AppResources.ResString.save_confirm_message)
                        .setPositiveButton(AppResources.ResString.save, (dialog, which) -> {
                            dialog.dismiss();
                            saveCollage();
                        })
                        .setNegativeButton(AppResources.ResString.discard, (dialog, which) -> {
                            dialog.dismiss();
                            FileUtil.clearTempFiles(this);
                            finish();
                        })
                        .setNeutralButton(AppResources.ResString.cancel, (dialog, which) -> dialog.cancel());

                builder.create().show();
            } else {
                FileUtil.clearTempFiles(this);
                super.onBackPressed();
            }
        }
    }

    /**
     * Binds the views, then the toolbar and listeners, then creates the download dialog. initData
     * comes last because it reads the bound views and starts loading the pieces.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_collage);

        bindViews();
        setupToolbar();

        // The ratio tool is hidden in the tool row for collages.
        collageToolsView.setRatioVisibility(View.GONE);
        collageToolsView.setOnCollageToolsClickListener(this);

        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        loadingDialog = new DownloadDialog(this);

        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.ResMenu.menu_collage_photo, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves like back, and the save item saves at once. Every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == AppResources.Id.itemSave) {
            saveCollage();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop. Pieces decoded while the activity is stopped are not added to the
        // view.
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Mirrors onFlipHor for the vertical axis.
     */
    @Override
    public void onFlipVer() {
        if (isSingleImage) {
            setOriginalBitmap(ImageFilterHelper.flipVertical(originalBitmap));
        } else {
            puzzleView.flipVertically();
        }
    }

    /**
     * Turns the handled piece by 90 degrees in the puzzle view, in both modes.
     */
    @Override
    public void onRotate() {
        puzzleView.rotate(90);
    }

    /**
     * Opens the shape colour panel; its choice arrives in onColorSelected.
     */
    @Override
    public void onShapeColorSelected() {
        logToolEvent("tool_shape_color", "Tool Shape color");
        if (!currentTool.isSameType(ToolType.SHAPE_COLOR_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(shapeColorFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Opens the filter list; a tap arrives through onItemClick and selectFilter.
     */
    @Override
    public void onFilterSelected() {
        logToolEvent("tool_filter_all", "Filter All");
        if (!currentTool.isSameType(ToolType.FILTER_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(filterFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Colour picker for the selected text sticker's text, starting from its current colour. OK
     * updates the sticker and the open text editor.
     */
    @Override
    public void onTextColorRequested() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentTextSticker = (TextSticker) stickerView.getCurrentSticker();

        if (currentTextSticker == null) {
            return;
        }

        ColorPickerDialogBuilder.with(this)
                .setTitle(AppResources.ResString.choose_color)
                .initialColor(currentTextSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(AppResources.ResString.OK, (dialog, selectedColor, allColors) -> {
                    currentTextSticker.setTextColor(selectedColor);
                    stickerView.invalidate();
                    textFragment.setTextColor(selectedColor);
                })
                .setNegativeButton(AppResources.ResString.cancel, (dialog, which) -> {
                })
                .build()
                .show();
    }

    /**
     * Decodes the cropped file on a worker thread, bounded to a screen-width square, and re-runs
     * the slot's saved filter on it through the GL view. The result arrives in filterCallback. An
     * empty path or a failed decode shows the crop error toast.
     */
    private void loadCroppedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, AppResources.ResString.error_when_crop_image, Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(
                () -> {
                    final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

                    try {
                        Bitmap bitmap = Glide.with(this)
                                .asBitmap()
                                .load(path)
                                .submit(screenSize.x, screenSize.x)
                                .get();

                        runOnUiThread(() -> {
                            // In single-image mode slot 1's path becomes the crop, and the filter
                            // kept at index 0 is applied.
                            if (isSingleImage) {
                                originalBitmap = bitmap;
                                piecePaths.remove(1);
                                piecePaths.add(1, path);
                                glSurfaceView.setImageBitmap(bitmap);
                                glSurfaceView.setFilterIntensity(filterIntensity);
                                glSurfaceView.setFilterWithConfig(pieceFilterConfigs.get(0));
                                glSurfaceView.getResultBitmap(filterCallback);
                            } else {
                                // In multi-image mode the handled slot's path becomes the crop,
                                // and that slot's own filter config is applied. Positions outside
                                // pieceBitmaps are ignored.
                                int currentPiecePosition = puzzleView.getHandlingPiecePosition();

                                if (currentPiecePosition >= 0 && currentPiecePosition < pieceBitmaps.size()) {
                                    piecePaths.remove(currentPiecePosition);
                                    piecePaths.add(currentPiecePosition, path);
                                    glSurfaceView.setImageBitmap(bitmap);
                                    glSurfaceView.setFilterIntensity(filterIntensity);
                                    glSurfaceView.setFilterWithConfig(pieceFilterConfigs.get(currentPiecePosition));
                                    glSurfaceView.getResultBitmap(filterCallback);
                                }
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(this, AppResources.ResString.error_when_crop_image,
                                Toast.LENGTH_SHORT).show());
                    }
                }
        ).start();
    }

    /**
     * Decodes the effect screen's output on a worker thread and places it directly, with no GL
     * pass, since the effect is already applied. In single-image mode it becomes the photo; in
     * multi-image mode it replaces the handled piece. The slot's path is updated in both.
     */
    private void loadEffectImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, AppResources.ResString.error_when_effect_image, Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(
                () -> {
                    final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

                    try {
                        Bitmap bitmap = Glide.with(this)
                                .asBitmap()
                                .load(path)
                                .submit(screenSize.x, screenSize.x)
                                .get();

                        runOnUiThread(() -> {
                            if (isSingleImage) {
                                setOriginalBitmap(bitmap);
                                piecePaths.remove(1);
                                piecePaths.add(1, path);
                            } else {
                                int currentPiecePosition = puzzleView.getHandlingPiecePosition();

                                if (currentPiecePosition >= 0 && currentPiecePosition < pieceBitmaps.size()) {
                                    pieceBitmaps.remove(currentPiecePosition);
                                    pieceBitmaps.add(currentPiecePosition, bitmap);
                                    puzzleView.replace(bitmap, path);

                                    piecePaths.remove(currentPiecePosition);
                                    piecePaths.add(currentPiecePosition, path);
                                }
                            }
                        });
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(this, AppResources.ResString.error_when_crop_image,
                                Toast.LENGTH_SHORT).show());
                    }
                }
        ).start();
    }

    /**
     * Opens the overlay panel; its alpha and picks arrive in onAlphaChanged and onOverlayApplied.
     */
    @Override
    public void onOverlaySelected() {
        logToolEvent("tool_overlay", "Tool Overlay");
        if (!currentTool.isSameType(ToolType.OVERLAY_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(overlayFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Hides the overlay by making it fully transparent; the loaded image stays in the view.
     */
    @Override
    public void onOverlayCleared() {
        overlayImageView.setImageAlpha(0);
    }

    /**
     * Opens the sticker panel; a pick arrives in onStickerPicked.
     */
    @Override
    public void onStickerSelected() {
        logToolEvent("tool_sticker", "Tool Sticker");
        if (!currentTool.isSameType(ToolType.STICKER_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(stickerFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Shows backgroundFragment as it currently is. In single-image mode the blur paths can replace
     * it with a new instance that holds the current blur.
     */
    @Override
    public void onBackgroundSelected() {
        logToolEvent("tool_background", "Tool Background");
        if (!currentTool.isSameType(ToolType.BACKGROUND_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            showFragment(backgroundFragment);
            applyDetailConstraints();
        }
    }

    /**
     * Values are applied only while the border tool is current, so a late callback after the panel
     * closes changes nothing.
     */
    @Override
    public void onBorderChanged(int padding) {
        if (currentTool.isSameType(ToolType.BORDER_TYPE)) {
            puzzleView.setPiecePadding(padding);
        }
    }

    /**
     * Builds a screen-width square filled with one opaque colour and puts it at slot 0 in place of
     * the blur, in both the view and the list.
     */
    private void fillBackgroundColor(String color) {
        int screenWidth = BitmapUtils.getInstance(this).getScreenSize().x;
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(Color.parseColor(color));
        filteredBitmap = bitmap;

        puzzleView.replace(filteredBitmap, DEFAULT_INDEX);
        puzzleView.refresh();
        pieceBitmaps.remove(DEFAULT_INDEX);
        pieceBitmaps.add(DEFAULT_INDEX, filteredBitmap);
    }

    /**
     * Colour picked from the background panel, handled the same way as in onColorClicked.
     */
    @Override
    public void onBackgroundColorSelected(String color) {
        if (isSingleImage) {
            fillBackgroundColor(color);
            backgroundFragment.disableBlur();
        } else {
            setPieceBackgroundColor(color);
        }
    }

    /**
     * Only free layouts draw a shape border, so other layouts ignore the colour.
     */
    private void applyShapeBorderColor(String color) {
        if (puzzleLayout instanceof FreeLayout) {
            puzzleView.setShapeBorderColor(Color.parseColor(color));
            puzzleView.invalidate();
        }
    }

    /**
     * Flips only the italic bit, so bold is kept. For example, BOLD_ITALIC becomes BOLD, and
     * NORMAL becomes ITALIC.
     */
    @Override
    public void onItalicToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
        // Toggles the italic bit of the typeface style
        int italicFlag = currentSticker.getTypefaceStyle() ^ Typeface.ITALIC;

        currentSticker.setTypefaceStyle(italicFlag);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Like onBorderChanged, this applies only while the corner tool is current.
     */
    @Override
    public void onCornerChanged(int radian) {
        if (currentTool.isSameType(ToolType.CORNER_TYPE)) {
            puzzleView.setPieceRadian(radian);
        }
    }

    /**
     * Shape colour choice: the shape border colour in free layouts, and the background behind the
     * pieces.
     */
    @Override
    public void onColorSelected(String color) {
        applyShapeBorderColor(color);
        setPieceBackgroundColor(color);
    }

    /**
     * Keeps the filter key returned by the effect screen. In single-image mode the list is reduced
     * to that one entry; in multi-image mode it replaces the handled slot's entry in place.
     */
    private void storeFilterConfig(String config) {
        if (isSingleImage) {
            pieceFilterConfigs.clear();
            pieceFilterConfigs.add(config);
        } else {
            int currentPiece = puzzleView.getHandlingPiecePosition();

            pieceFilterConfigs.remove(currentPiece);
            pieceFilterConfigs.add(currentPiece, config);
        }
    }

    @Override
    public void onStrikeThroughToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        // XOR toggles the strike-through flag and leaves the other paint flags as they are, so
        // pressing twice restores the original style.
        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);

        currentSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Toggles fake bold through the paint flags, separate from the typeface style, so it works
     * with any font.
     */
    @Override
    public void onBoldToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Decodes one path on a worker thread and starts the GL filter query. currentPieceIndex is set
     * with the result so the callback writes to the right slot.
     */
    private void loadPieceAt(int index) {
        // The pass number is captured now and compared when the result returns. A newer pass
        // started in between makes this result be dropped.
        final int pass = filterPass;
        new Thread(() -> {
            try {
                Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

                // get() blocks this worker until the piece is decoded, bounded to a screen-width
                // square.
                Bitmap piece = Glide.with(this)
                        .asBitmap()
                        .load(piecePaths.get(index))
                        .submit(screenSize.x, screenSize.x)
                        .get();

                // One query at a time, so a worker of an earlier pass cannot swap the picture of
                // this one.
                synchronized (glSurfaceView) {
                    // Image, intensity and config are set as one group under the lock, just before
                    // the query, so they belong together.
                    glSurfaceView.setImageBitmap(piece);
                    glSurfaceView.setFilterIntensity(filterIntensity);
                    glSurfaceView.setFilterWithConfig(currentFilterConfig);
                    // The result is moved to the UI thread, where filterPass is read and
                    // currentPieceIndex is set just before the chain callback reads it.
                    glSurfaceView.getResultBitmap(bmp -> runOnUiThread(() -> {
                        if (pass == filterPass) {
                            currentPieceIndex = index;
                            pieceLoadCallback.get(bmp);
                        }
                    }));
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Only the first chosen image is used, and an empty list does nothing. In single-image mode it
     * becomes the new blur source; in multi-image mode it becomes a drawable behind the pieces.
     */
    private void loadSelectedImages(ArrayList<Image> images) {
        if (images.size() > 0) {
            final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

            new Thread(
                    () -> {
                        try {
                            if (isSingleImage) {
                                Bitmap bitmap = Glide.with(this)
                                        .asBitmap()
                                        .load(images.get(0).path)
                                        .submit(screenSize.x, screenSize.x)
                                        .get();

                                runOnUiThread(() -> setFilteredFromSource(bitmap));
                            } else {
                                Drawable drawable = Glide.with(this)
                                        .asDrawable()
                                        .load(images.get(0).path)
                                        .submit(screenSize.x, screenSize.x)
                                        .get();

                                runOnUiThread(() -> setPuzzleBackground(drawable));
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
            ).start();
        }
    }

    /**
     * Toggles underline through the paint flags with XOR, like strike-through and bold.
     */
    @Override
    public void onUnderlineToggled() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        currentSticker.setPaintFlags(currentSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Adds a new text sticker from the already open text panel. No slide happens, because the
     * panel is already up.
     */
    @Override
    public void onAddTextRequested() {
        TextSticker textSticker = createTextSticker();

        textFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));

        showFragment(textFragment);

        stickerView.addSticker(textSticker);
    }

    /**
     * Opening the text tool creates a placeholder sticker at once, and the editor edits that
     * sticker.
     */
    @Override
    public void onTextSelected() {
        logToolEvent("tool_text", "Tool Text");
        if (!currentTool.isSameType(ToolType.TEXT_TYPE)) {
            hasUnsavedChanges = true;

            syncToolType();

            TextSticker textSticker = createTextSticker();

            textFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));

            showFragment(textFragment);
            applyDetailConstraints();

            stickerView.addSticker(textSticker);
        }
    }

    /**
     * Replaces the handled piece's photo with the first chosen image, then filters it with the
     * slot's saved config through the GL view. In single-image mode the chosen image fills both
     * entries of selectedImages, and the paths are rebuilt from it.
     */
    private void replaceSelectedImages(ArrayList<Image> images) {
        final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

        if (images.size() > 0) {
            new Thread(
                    () -> {
                        try {
                            Bitmap bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(images.get(0).path)
                                    .submit(screenSize.x, screenSize.x)
                                    .get();

                            if (isSingleImage) {
                                selectedImages.clear();
                                selectedImages.add(images.get(0));
                                selectedImages.add(images.get(0));

                                // Clearing first is required because initPiecePaths appends. With
                                // two entries in selectedImages, the result is exactly two paths.
                                piecePaths.clear();
                                initPiecePaths(selectedImages);

                                glSurfaceView.setImageBitmap(bitmap);
                                glSurfaceView.setFilterIntensity(filterIntensity);
                                glSurfaceView.setFilterWithConfig(pieceFilterConfigs.get(0));
                                glSurfaceView.getResultBitmap(filterCallback);
                            } else {
                                int currentPiecePosition = puzzleView.getHandlingPiecePosition();

                                // The selection and path lists are updated for any position of 0
                                // or above. The filter pass starts only when a bitmap exists at
                                // that slot.
                                if (currentPiecePosition >= 0) {
                                    selectedImages.remove(currentPiecePosition);
                                    selectedImages.add(currentPiecePosition, images.get(0));

                                    piecePaths.remove(currentPiecePosition);
                                    piecePaths.add(currentPiecePosition, images.get(0).path);

                                    if (currentPiecePosition < pieceBitmaps.size()) {
                                        glSurfaceView.setImageBitmap(bitmap);
                                        glSurfaceView.setFilterIntensity(filterIntensity);
                                        glSurfaceView.setFilterWithConfig(pieceFilterConfigs.get(currentPiecePosition));
                                        glSurfaceView.getResultBitmap(filterCallback);
                                    }
                                }
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
            ).start();
        }
    }

    /**
     * Colours the puzzle view behind the pieces. The colour string is parsed as "#RRGGBB".
     */
    private void setPieceBackgroundColor(String color) {
        puzzleView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Only for single-image mode. The photo at slot 1 is replaced by a mutable copy, so the
     * caller's bitmap is never the one recycled later. The old photo is kept while it is the blur
     * source.
     */
    private void setOriginalBitmap(Bitmap bmp) {
        if (originalBitmap != null && originalBitmap != blurSourceBitmap) {
            try {
                originalBitmap.recycle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // A mutable copy is made, so the photo can be flipped or recycled later without touching
        // the bitmap that was passed in.
        originalBitmap = bmp.copy(bmp.getConfig(), true);

        puzzleView.replace(originalBitmap, 1);
        puzzleView.refresh();
        // With the two-entry list [blur, photo], removing index 1 and then appending puts the new
        // photo back at index 1.
        pieceBitmaps.remove(1);
        pieceBitmaps.add(originalBitmap);
    }

    /**
     * Makes srcBmp the blur source and rebuilds slot 0 from it at the current blur level, in both
     * the view and the list.
     */
    private void setFilteredFromSource(Bitmap srcBmp) {
        blurSourceBitmap = srcBmp;
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                blurSourceBitmap,
                "#unpack @blur lerp " + blurIntensity, 1.0f);

        puzzleView.replace(filteredBitmap, DEFAULT_INDEX);
        puzzleView.refresh();
        pieceBitmaps.remove(DEFAULT_INDEX);
        pieceBitmaps.add(DEFAULT_INDEX, filteredBitmap);
    }

    /**
     * Only free layouts react. layout() recomputes the areas from the new ratio, and the view then
     * redraws with them.
     */
    private void setShapeRatio(float ratio) {
        if (puzzleLayout instanceof FreeLayout) {
            ((FreeLayout) puzzleLayout).setShapeRatio(ratio);
            ((FreeLayout) puzzleLayout).layout();
            puzzleView.refresh();
        }
    }

    /**
     * Single-image mode: decodes the picked image on a worker thread, bounded to a screen-width
     * square, makes it the blur source and shows the blur controls again. Failures are only
     * logged.
     */
    private void applyLoadedImage(ArrayList<Image> images) {
        final Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

        new Thread(
                () -> {
                    try {
                        Bitmap loadedBitmap = Glide.with(this)
                                .asBitmap()
                                .load(images.get(0).path)
                                .submit(screenSize.x, screenSize.x)
                                .get();

                        runOnUiThread(() -> {
                            setFilteredFromSource(loadedBitmap);
                            backgroundFragment.showBlurViews();
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
        ).start();
    }

    /**
     * Image stickers come either from bundled assets or from a downloaded file. If the asset
     * cannot be opened, no sticker is added.
     */
    private void addStickerIcon(StickerIcon iconDetail) {
        DrawableSticker sticker = null;

        if (iconDetail.isFromAssets()) {
            try (InputStream in = getAssets().open(iconDetail.getFull())) {
                Drawable drawable = Drawable.createFromStream(in, null);
                sticker = new DrawableSticker(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sticker = new DrawableSticker(Drawable.createFromPath(FileUtil.getStickerPath(this, iconDetail)));
        }

        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    /**
     * Appends to piecePaths and never clears it, so callers that rebuild the list clear it first.
     * A null list adds nothing.
     */
    private void initPiecePaths(List<Image> images) {
        if (images == null) {
            return;
        }

        for (int i = 0; i < images.size(); i++) {
            piecePaths.add(images.get(i).path);
        }

        // A single image is used twice: as blurred background and as the photo
        if (piecePaths.size() == 1) {
            piecePaths.add(images.get(0).path);
        }
    }

    /**
     * Blurs blurSourceBitmap at the given level and puts the result at slot 0. The view is only
     * invalidated here, where the other slot-0 writers call refresh.
     */
    private void applyBlurLevel(float blurLevel) {
        filteredBitmap = CGENativeLibrary.filterImage_MultipleEffects(
                blurSourceBitmap,
                "#unpack @blur lerp " + blurLevel,
                1.0f
        );

        puzzleView.replace(filteredBitmap, DEFAULT_INDEX);
        puzzleView.invalidate();
        pieceBitmaps.remove(DEFAULT_INDEX);
        pieceBitmaps.add(DEFAULT_INDEX, filteredBitmap);
    }

    /**
     * Gives free layouts a drawable for the shape border; other layouts ignore it.
     */
    private void setShapeBorderDrawable(Drawable drawable) {
        if (puzzleLayout instanceof FreeLayout) {
            puzzleView.setShapeBorderBitmap(drawable);
            puzzleView.invalidate();
        }
    }

    /**
     * Switches to the picked layout and lays out the existing bitmaps again. pieceBitmaps is
     * already filled, so nothing is decoded again. Picking the same instance does nothing.
     */
    @Override
    public void onPuzzleSelected(PuzzleLayout puzzleLayout, int pos) {
        if (puzzleLayout == this.puzzleLayout) {
            return;
        }

        if (puzzleLayout instanceof com.xiaopo.flying.puzzle.shape.ShapeLayout) {
            // Shape layouts are rebuilt from their position, so the current padding and ratio go
            // onto a fresh instance and not onto the list's shared one.
            this.puzzleLayout = PuzzleUtils.createSpecialLayout(pos);
            com.xiaopo.flying.puzzle.shape.ShapeLayout shapeLayout = (com.xiaopo.flying.puzzle.shape.ShapeLayout) this.puzzleLayout;
            shapeLayout.setShapePadding(shapePadding);
            shapeLayout.setShapeRatio(shapeRatio);
        } else {
            this.puzzleLayout = puzzleLayout;
        }

        puzzleView.setPuzzleLayout(this.puzzleLayout);
        loadPiecesAsync();
    }

    /**
     * Single-image mode: the downloaded background is decoded, scaled to a screen-width square and
     * used as the new blur source. Multi-image mode: the file becomes a drawable behind the
     * pieces.
     */
    private void applyBackground(Background item) {
        if (isSingleImage) {
            Point screenSize = BitmapUtils.getInstance(this).getScreenSize();

            Bitmap unscaled = BitmapFactory.decodeFile(FileUtil.getBackgroundPath(this, item));

            int screenWidth = screenSize.x;
            setFilteredFromSource(Bitmap.createScaledBitmap(unscaled, screenWidth, screenWidth, false));
            backgroundFragment.showBlurViews();
        } else {
            setPuzzleBackground(Drawable.createFromPath(FileUtil.getBackgroundPath(this, item)));
        }
    }

    /**
     * Overlay alpha from the panel's slider. initData starts it at 0, so a loaded overlay stays
     * invisible until this is called.
     */
    @Override
    public void onAlphaChanged(int alpha) {
        overlayImageView.setImageAlpha(alpha);
    }

    /**
     * Applies an overlay image, downloading it first when it is not stored. The download dialog
     * follows the progress, and on completion the image is loaded and the panel is told to refresh
     * that item.
     */
    @Override
    public void onOverlayApplied(Overlay item) {
        if (FileUtil.overlayExists(this, item)) {
            loadOverlayImage(item);
        } else {
            FileUtil.downloadOverlay(this, item, new DownloadListener() {
                @Override
                public void onDownloadFailed(boolean error, String filePath) {
                    if (error) {
                        Toast.makeText(
                                CollageActivity.this,
                                AppResources.ResString.error_internet,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    loadingDialog.showDownloadFailed();
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(item.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    loadOverlayImage(item);
                    overlayFragment.updateOverlay(item);
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Stores the new level, rebuilds slot 0 from the blur source, and refreshes the background
     * panel's preview from the photo.
     */
    @Override
    public void onBlurChanged(float blurIntensity) {
        this.blurIntensity = blurIntensity;
        applyBlurLevel(this.blurIntensity);
        refreshBlurBackground();
    }

    /**
     * Like onOverlayApplied: a missing background is downloaded first, then applied and marked in
     * the panel.
     */
    @Override
    public void onBackgroundSelected(Background item) {
        if (FileUtil.backgroundExists(this, item)) {
            applyBackground(item);
        } else {
            FileUtil.downloadBackground(this, item, new DownloadListener() {
                @Override
                public void onDownloadFailed(boolean error, String filePath) {
                    if (error) {
                        Toast.makeText(
                                CollageActivity.this,
                                AppResources.ResString.error_internet,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    loadingDialog.showDownloadFailed();
                }

                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(item.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    applyBackground(item);
                    backgroundFragment.updateBackground(item);
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Asset stickers are always available. Others are added directly when stored, or after a
     * download that shows its progress in the dialog.
     */
    @Override
    public void onStickerPicked(StickerIcon icon) {
        if (icon.isFromAssets() || FileUtil.stickerExists(this, icon)) {
            addStickerIcon(icon);
        } else {
            FileUtil.downloadSticker(this, icon, new DownloadListener() {
                @Override
                public void onDownloadFailed(boolean error, String filePath) {
                    if (error) {
                        Toast.makeText(
                                CollageActivity.this,
                                AppResources.ResString.error_internet,
                                Toast.LENGTH_SHORT
                        ).show();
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
                    addStickerIcon(icon);
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }
            });
        }
    }

    /**
     * Adds one empty config, meaning no filter, per chosen photo. Single-image mode therefore
     * starts with one entry, and later callers read index 0.
     */
    private void initFilterConfigs(List<Image> images) {
        if (images == null) {
            return;
        }

        for (int i = 0; i < images.size(); i++) {
            pieceFilterConfigs.add("");
        }
    }

    private void setPuzzleBackground(Drawable drawable) {
        puzzleView.setBackground(drawable);
    }

    /**
     * Loads the stored overlay file into the overlay view through Glide.
     */
    private void loadOverlayImage(Overlay overlay) {
        Glide.with(this)
                .load(FileUtil.getOverlayPath(this, overlay))
                .into(overlayImageView);
    }

    /**
     * Sets the alignment of the selected text sticker, then resizes so its bounds follow the new
     * layout.
     */
    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();

        currentSticker.setTextAlign(alignment);
        currentSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Sets the text of the selected text sticker. resizeText recomputes its bounds, and the second
     * invalidate draws it at the new size. With no text sticker selected, nothing happens.
     */
    @Override
    public void onTextChanged(String text) {
        Sticker currentSticker = stickerView.getCurrentSticker();

        if (currentSticker == null) {
            return;
        }

        if (!(currentSticker instanceof TextSticker)) {
            return;
        }

        TextSticker textSticker = (TextSticker) currentSticker;

        textSticker.setText(text);
        stickerView.invalidate();
        textSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * A filter with no bitmap name is config only and is applied at once. A filter that needs a
     * LUT file is applied only once the file is stored, downloading it first and refreshing its
     * list item when done.
     */
    public void selectFilter(FilterItem item, int position) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            applyFilter(item);
        } else {
            if (FileUtil.filterExists(this, item)) {
                applyFilter(item);
            } else {
                FileUtil.downloadFilter(this, item, new DownloadListener() {
                    @Override
                    public void onDownloadFailed(boolean error, String filePath) {
                        if (error) {
                            Toast.makeText(
                                    CollageActivity.this,
                                    AppResources.ResString.error_internet,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        loadingDialog.showDownloadFailed();
                    }

                    @Override
                    public void onDownloadStarted() {
                        loadingDialog.show();
                        loadingDialog.loadIcon(item.getThumbnail());
                        loadingDialog.showDownloading();
                    }

                    @Override
                    public void onDownloadCompleted() {
                        loadingDialog.showDownloadSuccess();
                        filterFragment.refreshItem(position);
                        applyFilter(item);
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
     * Puts the fragment into the detail frame. The commit is asynchronous, so the fragment
     * attaches on a later pass of the main thread.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(AppResources.Id.flContainDetail, fragment);
        fragmentTransaction.commit();
    }

    private void logToolEvent(String toolName, String toolValue) {
        logItemEvent(toolName, toolValue, ANALYTICS_EVENT_TAG);
    }

    /**
     * Taps in the filter list go through the download check in selectFilter.
     */
    @Override
    public void onItemClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        selectFilter(item, position);
    }

    private void applyFilter(FilterItem item) {
        if (TextUtils.isEmpty(item.getNameBitmap())) {
            currentFilterConfig = item.getConfig();
        } else {
            currentFilterConfig = "@adjust lut " + item.getNameBitmap();
        }

        // The list is rebuilt with one entry per path, so single-image mode holds two identical
        // entries after this.
        pieceFilterConfigs.clear();

        for (int i = 0; i < piecePaths.size(); i++) {
            pieceFilterConfigs.add(currentFilterConfig);
        }

        progressBar.setVisibility(View.VISIBLE);
        // Increasing the pass number makes results still arriving from an earlier chain be
        // dropped.
        filterPass++;
        loadPieceAt(DEFAULT_INDEX);
    }

    /**
     * Stores the new strength and runs the whole chain again from slot 0 with the current config.
     */
    @Override
    public void onIntensityChanged(float intensity) {
        filterIntensity = intensity;
        progressBar.setVisibility(View.VISIBLE);
        filterPass++;
        loadPieceAt(DEFAULT_INDEX);
    }
}
