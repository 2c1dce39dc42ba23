package com.solvenor.catcamera.freestyle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterClickListener;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundFragment;
import com.solvenor.catcamera.frame.EffectActivity;
import com.solvenor.catcamera.frame.ToolType;
import com.solvenor.catcamera.frame.OverlayFragment;
import com.solvenor.catcamera.frame.StickerFragment;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextEditorFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.util.AssetLoader;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.catcamera.util.ImageFilterHelper;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.DownloadDialog;
import com.solvenor.catcamera.widget.FontSelectDialog;
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.solvenor.pastephoto.models.Background;
import com.solvenor.pastephoto.models.StickerIcon;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageCallback;
import com.thuytrinh.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.IntConsumer;

/**
 * Freestyle editor for the images passed in the "list_image" extra. Each photo is a card of the
 * collage view that moves, scales and turns by touch; the tools bar sets the card border, the
 * picture's ratio, one filter for all cards, an overlay, a background, texts and stickers, and
 * tapping a card opens its own tools (change photo, crop, effect, flip, to top).
 */
public class FreeStyleActivity extends BaseActivity implements
        FreeStyleToolsView.OnFreeStyleToolsClickListener,
        BottomDetailBar.OnDetailBarClickListener,
        ImageDetailToolsView.OnFrameDetailToolsClickListener,
        CardBorderFragment.CardBorderListener,
        RatioFragment.RatioListener,
        OverlayFragment.OverlayListener,
        BackgroundFragment.BackgroundListener,
        StickerFragment.StickerListener,
        TextEditorFragment.Listener,
        FilterClickListener,
        FilterListFragment.FilterIntensityListener {
    private static final int REQUEST_ADD_IMAGES = 2000;
    private static final int REQUEST_CHANGE_IMAGE = 2001;
    private static final int REQUEST_BACKGROUND_IMAGE = 2002;
    private static final int REQUEST_CROP = 1000;
    private static final int REQUEST_EFFECT = 1001;
    /** Photos are decoded to at most this many pixels a side, as in the frame editor. */
    private static final int PHOTO_SIZE = 1000;
    private static final String ANALYTICS_EVENT_TAG = "freestyle_event";

    private ConstraintLayout rootView;
    private Toolbar toolbar;
    private FrameLayout mainLayout;
    private FrameLayout resultLayout;
    private ImageView backgroundImage;
    private StickerView stickerView;
    private CollageView collageView;
    private ImageView overlayImage;
    private ProgressBar progressBar;
    private FreeStyleToolsView toolsView;
    private BottomDetailBar bottomDetailBar;
    private DownloadDialog loadingDialog;
    private final ConstraintSet constraintSet = new ConstraintSet();

    private CardBorderFragment borderFragment;
    private RatioFragment ratioFragment;
    private FilterListFragment filterFragment;
    private OverlayFragment overlayFragment;
    private BackgroundFragment backgroundFragment;
    private StickerFragment stickerFragment;
    private TextEditorFragment textFragment;

    /** Path and unfiltered bitmap of each card, in the collage's card order. */
    private final List<String> cardPaths = new ArrayList<>();
    private final List<Bitmap> cardBitmaps = new ArrayList<>();
    private CardView selectedCard;
    private int selectedIndex = -1;
    /** Filter of all cards, "" for none; new and replaced photos get it too. */
    private String filterConfig = "";
    private float filterIntensity = FilterListFragment.DEFAULT_INTENSITY;
    private ToolType currentTool = ToolType.UNKNOWN;
    /** As in the collage editor: true until a save succeeds, and set again by each tool. */
    private boolean hasUnsavedChanges = true;
    private final ArrayList<String> fontNames = new ArrayList<>();
    private final ArrayList<Typeface> fontTypefaces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freestyle);
        bindViews();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolsView.setOnFreeStyleToolsClickListener(this);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        loadingDialog = new DownloadDialog(this);
        overlayImage.setImageAlpha(0);

        borderFragment = CardBorderFragment.newInstance();
        ratioFragment = RatioFragment.newInstance(true);
        filterFragment = FilterListFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
        stickerFragment = StickerFragment.newInstance();
        // Stored LUT filters ("@adjust lut <name>") read their image from the files directory.
        filterFragment.setImageLoadCallback(new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                return BitmapFactory.decodeFile(new File(getFilesDir(), name).getPath());
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                bmp.recycle();
            }
        });

        // The border panel's slider starts at its default without telling the host, so the cards
        // start with that width.
        collageView.setCardBorderWidth(CardBorderFragment.DEFAULT_PROGRESS);
        collageView.setCallback(new CollageCallback() {
            @Override
            public void onCardTouched(CardView cardView) {
            }

            @Override
            public void onCardClicked(CardView cardView) {
                openCardTools(cardView);
            }

            @Override
            public void onEmptyClicked() {
            }
        });
        setupStickerView();

        List<Image> images = getIntent().getParcelableArrayListExtra("list_image");
        loadCards(pathsOf(images), -1);
    }

    private void bindViews() {
        rootView = findViewById(R.id.rootView);
        toolbar = findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.flMain);
        resultLayout = findViewById(R.id.flResult);
        backgroundImage = findViewById(R.id.imgBackGround);
        stickerView = findViewById(R.id.stickerView);
        collageView = findViewById(R.id.collageView);
        overlayImage = findViewById(R.id.imgFilter);
        progressBar = findViewById(R.id.progressBar);
        toolsView = findViewById(R.id.freeStyleTools);
        bottomDetailBar = findViewById(R.id.bottomDetailBar);
    }

    private void setupStickerView() {
        BitmapStickerIcon close = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), 0);
        close.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scale = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), 3);
        scale.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flip = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), 1);
        flip.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(close, scale, flip));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Touches off the stickers go on to the cards below.
        stickerView.setDispatchToChild(false);
    }

    private static List<String> pathsOf(List<Image> images) {
        List<String> paths = new ArrayList<>();
        if (images != null) {
            for (Image image : images) {
                paths.add(image.path);
            }
        }
        return paths;
    }

    /**
     * Decodes the photos off the main thread, then adds each as a new card (index -1) or puts the
     * one photo on card index where that card lies now.
     */
    private void loadCards(List<String> paths, int index) {
        if (paths.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String config = filterConfig;
        float intensity = filterIntensity;
        new Thread(() -> {
            List<Bitmap> originals = new ArrayList<>();
            List<Bitmap> shown = new ArrayList<>();
            for (String path : paths) {
                Bitmap bitmap = decodePhoto(path);
                originals.add(bitmap);
                shown.add(bitmap == null ? null : applyFilter(bitmap, config, intensity));
            }
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < paths.size(); i++) {
                    if (originals.get(i) == null) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    } else if (index < 0) {
                        cardPaths.add(paths.get(i));
                        cardBitmaps.add(originals.get(i));
                        collageView.addCard(shown.get(i), 0.5f, 0.5f);
                    } else {
                        cardPaths.set(index, paths.get(i));
                        cardBitmaps.set(index, originals.get(i));
                        collageView.setCardBitmap(index, shown.get(i));
                    }
                }
            });
        }).start();
    }

    private Bitmap decodePhoto(String path) {
        try {
            return Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(PHOTO_SIZE, PHOTO_SIZE)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap applyFilter(Bitmap bitmap, String config, float intensity) {
        if (TextUtils.isEmpty(config)) {
            return bitmap;
        }
        return CGENativeLibrary.filterImage_MultipleEffects(bitmap, config, intensity);
    }

    /** Runs the current filter over every card's unfiltered photo off the main thread. */
    private void filterAllCards() {
        progressBar.setVisibility(View.VISIBLE);
        List<Bitmap> originals = new ArrayList<>(cardBitmaps);
        String config = filterConfig;
        float intensity = filterIntensity;
        new Thread(() -> {
            List<Bitmap> filtered = new ArrayList<>();
            for (Bitmap bitmap : originals) {
                filtered.add(applyFilter(bitmap, config, intensity));
            }
            runOnUiThread(() -> {
                for (int i = 0; i < filtered.size() && i < cardBitmaps.size(); i++) {
                    collageView.setCardBitmap(i, filtered.get(i));
                }
                progressBar.setVisibility(View.GONE);
            });
        }).start();
    }

    /** Shows the detail panel over the tools bar, or slides it back below the screen. */
    private void showDetailPanel(boolean show) {
        int detail = R.id.llDetail;
        constraintSet.clone(rootView);
        constraintSet.clear(detail, ConstraintSet.TOP);
        constraintSet.clear(detail, ConstraintSet.BOTTOM);
        constraintSet.connect(detail, show ? ConstraintSet.BOTTOM : ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        Transition transition = new ChangeBounds();
        transition.setDuration(350);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(rootView, transition);
        constraintSet.applyTo(rootView);
    }

    /** Opens a tool's panel, unless that tool is open already. */
    private void openTool(ToolType tool, Fragment panel, String event) {
        logItemEvent(event, tool.getLabel(), ANALYTICS_EVENT_TAG);
        if (currentTool.isSameType(tool)) {
            return;
        }
        hasUnsavedChanges = true;
        currentTool = tool;
        bottomDetailBar.setTitle(tool.getTitle(this));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainDetail, panel).commit();
        showDetailPanel(true);
    }

    private void closeTool() {
        showDetailPanel(false);
        currentTool = ToolType.UNKNOWN;
        stickerView.deselect();
    }

    private void openCardTools(CardView card) {
        selectedCard = card;
        selectedIndex = collageView.indexOfCard(card);
        openTool(ToolType.TOOLS_TYPE, ToolsFragment.newInstance(), "tool_card");
    }

    private void pickImages(int requestCode) {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, requestCode);
    }

    private void pickColor(int initialColor, IntConsumer onPicked) {
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, color, allColors) -> onPicked.accept(color))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    /** Drives the loading dialog through a download and runs onDownloaded when it is done. */
    private DownloadListener downloadListener(String thumb, Runnable onDownloaded) {
        return new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                loadingDialog.show();
                loadingDialog.loadIcon(thumb);
                loadingDialog.showDownloading();
            }

            @Override
            public void onProgress(int progress) {
                loadingDialog.setProgress(progress);
            }

            @Override
            public void onDownloadCompleted() {
                loadingDialog.showDownloadSuccess();
                onDownloaded.run();
            }

            @Override
            public void onDownloadFailed(boolean error, String message) {
                if (error) {
                    Toast.makeText(FreeStyleActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.showDownloadFailed();
            }
        };
    }

    /** Saves the picture (background, cards, overlay and stickers) and opens the share screen. */
    private void savePicture() {
        String path = FileUtil.newPhotoPath();
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        stickerView.deselect();
        FileUtil.saveView(resultLayout, path, 100, new FileCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FreeStyleActivity.this, getString(R.string.saved_in_file) + path, Toast.LENGTH_SHORT).show();
                hasUnsavedChanges = false;
                startActivity(new Intent(FreeStyleActivity.this, ShareActivity.class).putExtra("image_path", path));
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FreeStyleActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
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
            onBackPressed();
        } else if (item.getItemId() == R.id.itemSave) {
            savePicture();
        }
        return true;
    }

    /** Closes an open panel first; then asks before unsaved work is discarded. */
    @Override
    public void onBackPressed() {
        if (!currentTool.isSameType(ToolType.UNKNOWN)) {
            closeTool();
        } else if (hasUnsavedChanges) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.save_confirm_message)
                    .setPositiveButton(R.string.save, (dialog, which) -> savePicture())
                    .setNegativeButton(R.string.discard, (dialog, which) -> {
                        FileUtil.clearTempFiles(this);
                        finish();
                    })
                    .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                    .create()
                    .show();
        } else {
            FileUtil.clearTempFiles(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_IMAGES) {
            loadCards(pathsOf(data.getParcelableArrayListExtra("images")), -1);
        } else if (requestCode == REQUEST_CHANGE_IMAGE) {
            List<String> paths = pathsOf(data.getParcelableArrayListExtra("images"));
            if (!paths.isEmpty() && selectedIndex >= 0) {
                loadCards(paths.subList(0, 1), selectedIndex);
            }
        } else if (requestCode == REQUEST_BACKGROUND_IMAGE) {
            List<String> paths = pathsOf(data.getParcelableArrayListExtra("images"));
            if (!paths.isEmpty()) {
                Glide.with(this).load(paths.get(0)).into(backgroundImage);
            }
        } else if (requestCode == REQUEST_CROP || requestCode == REQUEST_EFFECT) {
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? "crop_file_path" : "effect_file");
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(this, requestCode == REQUEST_CROP ? R.string.error_when_crop_image
                        : R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
            } else if (selectedIndex >= 0) {
                loadCards(Collections.singletonList(path), selectedIndex);
            }
        }
    }

    /**************** Freestyle tools *************************************/
    @Override
    public void onAddMore() {
        logItemEvent("tool_add_more", "Tool Add More", ANALYTICS_EVENT_TAG);
        hasUnsavedChanges = true;
        pickImages(REQUEST_ADD_IMAGES);
    }

    @Override
    public void onSticker() {
        openTool(ToolType.STICKER_TYPE, stickerFragment, "tool_sticker");
    }

    @Override
    public void onOverlay() {
        openTool(ToolType.OVERLAY_TYPE, overlayFragment, "tool_overlay");
    }

    @Override
    public void onRatio() {
        openTool(ToolType.RATIO_TYPE, ratioFragment, "tool_ratio");
    }

    @Override
    public void onBorder() {
        openTool(ToolType.BORDER_TYPE, borderFragment, "tool_border");
    }

    @Override
    public void onText() {
        if (!currentTool.isSameType(ToolType.TEXT_TYPE)) {
            TextSticker textSticker = createTextSticker();
            textFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));
            openTool(ToolType.TEXT_TYPE, textFragment, "tool_text");
            stickerView.addSticker(textSticker);
        }
    }

    @Override
    public void onBackground() {
        openTool(ToolType.BACKGROUND_TYPE, backgroundFragment, "tool_background");
    }

    @Override
    public void onFilter() {
        openTool(ToolType.FILTER_TYPE, filterFragment, "tool_filter_all");
    }

    @Override
    public void onLeftClick() {
        // Cancelling the overlay panel hides the overlay, as in the other editors.
        if (currentTool.isSameType(ToolType.OVERLAY_TYPE)) {
            overlayImage.setImageAlpha(0);
        }
        closeTool();
    }

    @Override
    public void onRightClick() {
        closeTool();
    }

    /**************** Card tools *************************************/
    @Override
    public void onChangePhoto() {
        pickImages(REQUEST_CHANGE_IMAGE);
    }

    @Override
    public void onCrop() {
        if (selectedIndex >= 0) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", cardPaths.get(selectedIndex));
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    @Override
    public void onEffect() {
        if (selectedIndex >= 0) {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", cardPaths.get(selectedIndex));
            startActivityForResult(intent, REQUEST_EFFECT);
        }
    }

    @Override
    public void onFlipHor() {
        flipCard(true);
    }

    @Override
    public void onFlipVer() {
        flipCard(false);
    }

    private void flipCard(boolean horizontal) {
        if (selectedIndex < 0) {
            return;
        }
        Bitmap original = cardBitmaps.get(selectedIndex);
        Bitmap flipped = horizontal ? ImageFilterHelper.flipHorizontal(original) : ImageFilterHelper.flipVertical(original);
        cardBitmaps.set(selectedIndex, flipped);
        collageView.setCardBitmap(selectedIndex, applyFilter(flipped, filterConfig, filterIntensity));
    }

    @Override
    public void onToTop() {
        if (selectedCard != null) {
            selectedCard.bringToFront();
            collageView.invalidate();
        }
    }

    @Override
    public void onZoomIn() {
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onRotate() {
    }

    /**************** Card border and ratio *************************************/
    @Override
    public void onColorSelected(String color) {
        collageView.setCardBorderColor(Color.parseColor(color));
    }

    @Override
    public void onSizeChanged(int size) {
        collageView.setCardBorderWidth(size);
    }

    @Override
    public void onImageColorClick() {
        pickColor(Color.WHITE, collageView::setCardBorderColor);
    }

    @Override
    public void onRatioSelected(int ratioWidth, int ratioHeight) {
        setPictureRatio((float) ratioWidth / ratioHeight);
    }

    @Override
    public void onFullRatioSelected() {
        setPictureRatio(0);
    }

    /**
     * Sizes the picture to the ratio, as large as fits in the main area; 0 fills the area. With a
     * 1000x1500 area, 1:1 gives 1000x1000 and 9:16 gives 843x1500.
     */
    private void setPictureRatio(float ratio) {
        ViewGroup.LayoutParams params = resultLayout.getLayoutParams();
        float width = mainLayout.getWidth();
        float height = mainLayout.getHeight();
        if (ratio <= 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (ratio >= width / height) {
            params.width = (int) width;
            params.height = (int) (width / ratio);
        } else {
            params.width = (int) (height * ratio);
            params.height = (int) height;
        }
        resultLayout.setLayoutParams(params);
    }

    /**************** Filter *************************************/
    @Override
    public void onItemClick(FilterAdapter adapter, FilterItem item, int position, View view) {
        if (TextUtils.isEmpty(item.getNameBitmap()) || FileUtil.filterExists(this, item)) {
            selectFilter(item);
        } else {
            FileUtil.downloadFilter(this, item, downloadListener(item.getThumbnail(), () -> {
                filterFragment.refreshItem(position);
                selectFilter(item);
            }));
        }
    }

    private void selectFilter(FilterItem item) {
        filterConfig = TextUtils.isEmpty(item.getNameBitmap()) ? item.getConfig() : "@adjust lut " + item.getNameBitmap();
        filterAllCards();
    }

    @Override
    public void onIntensityChanged(float intensity) {
        filterIntensity = intensity;
        filterAllCards();
    }

    /**************** Overlay, background, sticker *************************************/
    @Override
    public void onOverlayApplied(Overlay overlay) {
        Runnable show = () -> Glide.with(this).load(FileUtil.getOverlayPath(this, overlay)).into(overlayImage);
        if (FileUtil.overlayExists(this, overlay)) {
            show.run();
        } else {
            FileUtil.downloadOverlay(this, overlay, downloadListener(overlay.getThumb(), () -> {
                show.run();
                overlayFragment.updateOverlay(overlay);
            }));
        }
    }

    @Override
    public void onOverlayCleared() {
        overlayImage.setImageAlpha(0);
    }

    @Override
    public void onAlphaChanged(int alpha) {
        overlayImage.setImageAlpha(alpha);
    }

    @Override
    public void onBackgroundSelected(Background background) {
        Runnable show = () -> Glide.with(this).load(FileUtil.getBackgroundPath(this, background)).into(backgroundImage);
        if (FileUtil.backgroundExists(this, background)) {
            show.run();
        } else {
            FileUtil.downloadBackground(this, background, downloadListener(background.getThumb(), () -> {
                show.run();
                backgroundFragment.updateBackground(background);
            }));
        }
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onColorClicked() {
        pickColor(Color.WHITE, this::setBackgroundColor);
    }

    private void setBackgroundColor(int color) {
        Glide.with(this).clear(backgroundImage);
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundColor(color);
    }

    @Override
    public void onImageClicked() {
        pickImages(REQUEST_BACKGROUND_IMAGE);
    }

    /** Blur needs a photo behind the cards; the background panel here has none, so it hides it. */
    @Override
    public void onBlurChanged(float ratio) {
    }

    @Override
    public void onMainBlurClicked() {
    }

    @Override
    public void onStickerPicked(StickerIcon icon) {
        if (icon.isFromAssets() || FileUtil.stickerExists(this, icon)) {
            addSticker(icon);
        } else {
            FileUtil.downloadSticker(this, icon, downloadListener(icon.getThumb(), () -> addSticker(icon)));
        }
    }

    private void addSticker(StickerIcon icon) {
        Drawable drawable = null;
        if (icon.isFromAssets()) {
            try {
                drawable = Drawable.createFromStream(getAssets().open(icon.getFull()), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawable = Drawable.createFromPath(FileUtil.getStickerPath(this, icon));
        }
        if (drawable != null) {
            stickerView.addSticker(new DrawableSticker(drawable));
        }
    }

    /**************** Text *************************************/
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(R.string.add_text_here));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        textSticker.resizeText();
        return textSticker;
    }

    /** The selected text sticker, or null when the selection is none or no text. */
    private TextSticker currentText() {
        return stickerView.getCurrentSticker() instanceof TextSticker ? (TextSticker) stickerView.getCurrentSticker() : null;
    }

    private void redrawText(TextSticker textSticker) {
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAddTextRequested() {
        TextSticker textSticker = createTextSticker();
        textFragment = TextEditorFragment.newInstance(new TextInfo(textSticker));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainDetail, textFragment).commit();
        stickerView.addSticker(textSticker);
    }

    @Override
    public void onTextChanged(String text) {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setText(text);
            redrawText(textSticker);
        }
    }

    @Override
    public void onTextColorRequested() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            pickColor(textSticker.getTextColor(), color -> {
                textSticker.setTextColor(color);
                stickerView.invalidate();
                textFragment.setTextColor(color);
            });
        }
    }

    @Override
    public void onBgColorRequested() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            pickColor(textSticker.getBackgroundColor(), color -> {
                textSticker.setBackgroundColor(color);
                stickerView.invalidate();
                textFragment.setBgColor(color);
            });
        }
    }

    @Override
    public void onFontRequested() {
        TextSticker textSticker = currentText();
        if (textSticker == null) {
            return;
        }
        if (fontNames.isEmpty() && AssetLoader.listFonts() != null) {
            for (String font : AssetLoader.listFonts()) {
                fontNames.add(font.substring(0, font.lastIndexOf('.')));
                fontTypefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
            }
        }
        FontSelectDialog dialog = new FontSelectDialog(this);
        dialog.setTitle(R.string.select_font);
        dialog.setFonts(fontNames, fontTypefaces)
                .setNegativeButton(R.string.cancel, (d, which) -> {
                })
                .setPositiveButton(R.string.OK, (d, which) -> {
                    if (dialog.getSelectedTypeface() != null) {
                        textSticker.setTypeface(dialog.getSelectedTypeface());
                        stickerView.invalidate();
                    }
                });
        dialog.create().show();
    }

    /** Bold, underline and strike-through are paint flags; a second tap turns each off again. */
    private void togglePaintFlag(int flag) {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setPaintFlags(textSticker.getPaintFlags() ^ flag);
            redrawText(textSticker);
        }
    }

    @Override
    public void onBoldToggled() {
        togglePaintFlag(Paint.FAKE_BOLD_TEXT_FLAG);
    }

    @Override
    public void onUnderlineToggled() {
        togglePaintFlag(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onStrikeThroughToggled() {
        togglePaintFlag(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onItalicToggled() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setTypefaceStyle(textSticker.getTypefaceStyle() ^ Typeface.ITALIC);
            redrawText(textSticker);
        }
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setTextAlign(alignment);
            redrawText(textSticker);
        }
    }
}
