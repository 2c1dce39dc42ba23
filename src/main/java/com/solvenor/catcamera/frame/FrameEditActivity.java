/*
 * Runs the frame editor screen. A frame bitmap is drawn over one user photo, which sits as card 0
 * of a collage view. Below the photo is a color or image background, and above it is an overlay
 * image whose visibility is set by its alpha. The composed result layout is rendered to a file for
 * saving or sharing. After the first layout pass measures the main area, the frame from the
 * launching intent is loaded, downloading it first if needed, and each layer is sized to the
 * frame's aspect ratio. Tool callbacks swap a detail fragment into a bottom panel and animate
 * constraint changes to slide it in and out. Photos return through onActivityResult, are decoded
 * with Glide on worker threads and are applied back on the UI thread, while the saved flag decides
 * how Back behaves.
 */
package com.solvenor.catcamera.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.tormezo.MyBannerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.callback.DownloadListener;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.commom.BitmapUtils;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.util.FileCallback;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.catcamera.util.ImageFilterHelper;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.DownloadDialog;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.solvenor.pastephoto.models.Background;
import com.thuytrinh.android.collageviews.CardView;
import com.thuytrinh.android.collageviews.CollageView;
import com.thuytrinh.android.collageviews.CollageCallback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

@RuntimePermissions
public class FrameEditActivity extends BaseActivity implements BottomDetailBar.OnDetailBarClickListener, FrameToolsView.OnFrameToolsClickListener, ImageDetailToolsView.OnFrameDetailToolsClickListener, FrameAdapter.OnFrameClickListener, PhotoFrameFragment.TransparencyListener, OverlayFragment.OverlayListener, BackgroundFragment.BackgroundListener {
    /**
     * Height of the main layout, refreshed on every global layout pass; fitBitmapToView scales
     * each layer against this and viewWidth, so both must be measured before any layer is fitted.
     */
    private float viewHeight;
    private float viewWidth;
    private DownloadDialog loadingDialog;
    private static final String analyticsEvent = "frame_event";

    private CollageView collageView;
    private Toolbar toolbar;
    private ImageView frameImage;
    private FrameToolsView frameToolsView;
    private MyBannerView bannerView;
    private LinearLayout detailLayout;
    private FrameLayout detailContainer;
    private BottomDetailBar bottomDetailBar;
    private FrameLayout mainLayout;
    private FrameLayout resultLayout;
    private ImageView filterImage;
    private ProgressBar progressBar;
    private Button addButton;
    private ImageView backgroundImage;
    private ConstraintLayout rootLayout;
    /**
     * One ConstraintSet reused by showToolsLayout and hideToolsLayout; each of them clones the
     * current constraints of rootLayout first, so only the anchors they clear and reconnect
     * change.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private PhotoFrameFragment photoFrameFragment;
    private Transition transition;
    private OverlayFragment overlayFragment;
    private MenuItem saveMenuItem;
    private BackgroundFragment backgroundFragment;
    /**
     * Becomes true only after a decoded photo is placed in the collage; it chooses addCard versus
     * replaceCard, gates the photo tools and lets Back exit without a prompt while it is false.
     */
    private boolean hasImage = false;
    /**
     * Set only after a successful save and cleared by most edits and by every activity result;
     * while it is true, Back finishes at once.
     */
    private boolean saved = false;
    /**
     * Guards the global layout listener so the intent's frame is loaded once, even though the
     * listener keeps firing on later layouts.
     */
    private boolean firstLayout = true;
    /**
     * Tool whose detail panel is open; UNKNOWN means the panel is hidden, and the tool-selection
     * handlers skip work when the same type is chosen again.
     */
    private ToolType currentTool = ToolType.UNKNOWN;
    /**
     * Committed background state: backgroundColor with useColorBackground true, or
     * backgroundDrawable with it false; only onRightClick writes these, while the background tool
     * is active.
     */
    private String backgroundColor = "#FFFFFF";
    private boolean useColorBackground = true;
    private Drawable backgroundDrawable;
    /**
     * Kept in step with photoBitmap after each decode, rotate or flip.
     */
    private Bitmap originalBitmap;
    private Bitmap frameBitmap;
    /**
     * Preview counterparts of the committed background: colorHex, colorPending and pendingDrawable
     * are written while the user browses colors or images, then copied over or rolled back by the
     * detail bar buttons.
     */
    private String colorHex = "#FFFFFF";
    private ArrayList<Image> selectedImages;
    private Bitmap photoBitmap;
    private String imagePath;
    private boolean colorPending = true;
    private Drawable pendingDrawable;
    /**
     * Routes the shared album request code 2000 in onActivityResult: true sends the picked image
     * to the background preview, false sends it to the photo card.
     */
    private boolean pickingForBackground = false;


    private void setupListeners() {
        // The add button starts the storage permission request; when it is granted,
        // onStoragePermissionGranted opens the album picker.
        addButton.setOnClickListener(v -> requestPermissions());
    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Moves the toolbar above the top edge with its bottom anchored to the parent top, and places
     * the tool strip below the bottom edge with the banner beneath it. It then pins the detail
     * panel's bottom to the parent bottom so the panel is on screen.
     */
    private void showToolsLayout() {
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);

        constraintSet.clear(frameToolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(bannerView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(bannerView.getId(), ConstraintSet.TOP, frameToolsView.getId(), ConstraintSet.BOTTOM);

        constraintSet.clear(detailLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // The delayed transition must begin before applyTo so that ChangeBounds captures the old
        // bounds and animates to the new ones; applying first would make the layout jump.
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Called with the crop screen's output path; an empty path only shows the crop error toast.
     * Otherwise the file is decoded as ARGB_8888 at a requested 1000 by 1000 on a new thread,
     * blocking on get(), and card 0 is replaced on the UI thread with the card centred at 0.5,
     * 0.5.
     */
    private void loadCroppedBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                // photoBitmap is written from the worker thread and read in the posted UI
                // runnable, so the runnable sees the newly decoded bitmap.
                photoBitmap = Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                        .submit(1000, 1000)
                        .get();
                runOnUiThread(() -> {
                    collageView.replaceCard(0, photoBitmap
                            , 0.5f, 0.5f);
                    collageView.requestLayout();
                });
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, R.string.error_when_crop_image, Toast.LENGTH_SHORT).show());
            }
        }).start();

    }

    /**
     * Same decode-and-replace path as loadCroppedBitmap, but for the effect screen's output file
     * and with the effect error message.
     */
    private void loadEffectBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                photoBitmap = Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                        .submit(1000, 1000)
                        .get();
                runOnUiThread(() -> {
                    collageView.replaceCard(0, photoBitmap
                            , 0.5f, 0.5f);
                    collageView.requestLayout();
                });
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, R.string.error_when_effect_image, Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    @Override
    public void onMainBlurClicked() {

    }

    @Override
    public void onBlurChanged(float ratio) {

    }

    public void onBlurApplied() {

    }

    @Override
    public void onStickerSelected() {

    }

    @Override
    public void onDrawSelected() {

    }

    @Override
    public void onTextSelected() {

    }

    @Override
    public void onFilterSelected() {
        // Logged under the overlay ids while opening the overlay fragment, because FILTER_TYPE is
        // the tool that drives the overlay image.
        trackToolEvent("tool_overlay", "Tool Overlay");
        // Choosing the already open tool does nothing, so the fragment is not replaced again and
        // the panel is not re-animated.
        if (!currentTool.isSameType(ToolType.FILTER_TYPE)) {
            currentTool = ToolType.FILTER_TYPE;
            bottomDetailBar.setTitle(currentTool.getTitle(this));
            showDetailFragment(overlayFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background", "Tool Background");
        if (!currentTool.isSameType(ToolType.BACKGROUND_TYPE)) {
            currentTool = ToolType.BACKGROUND_TYPE;
            bottomDetailBar.setTitle(currentTool.getTitle(this));
            showDetailFragment(backgroundFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onPhotoFramesSelected() {
        trackToolEvent("tool_frame", "Tool Frame");
        if (!currentTool.isSameType(ToolType.PHOTO_FRAME_TYPE)) {
            currentTool = ToolType.PHOTO_FRAME_TYPE;
            bottomDetailBar.setTitle(currentTool.getTitle(this));
            // The frame's current image alpha (0 to 255) is passed as an argument so the
            // transparency control opens at the present value.
            Bundle bundle = new Bundle();
            bundle.putInt(PhotoFrameFragment.TRANSPARENT_KEY, frameImage.getImageAlpha());
            photoFrameFragment.setArguments(bundle);

            showDetailFragment(photoFrameFragment);
            showToolsLayout();
        }
    }

    @Override
    public void onShareSelected() {
        trackToolEvent("tool_share", "Tool Share");
        // Sharing needs a placed photo; without one only the add-image prompt appears.
        if (!hasImage) {
            Toast.makeText(this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, R.string.open_tools, Toast.LENGTH_SHORT).show();
        // The share render always goes to the same cache file name, so each share overwrites the
        // previous one before the share intent reads it.
        final File shareFile = new File(getCacheDir(), "share_photo.jpg");
        FileUtil.saveView(resultLayout, shareFile.getAbsolutePath(), 100, new FileCallback() {
            @Override
            public void onSuccess() {
                FileUtil.shareImage(FrameEditActivity.this, shareFile.getAbsolutePath(), null, null);
            }

            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFeedbackSelected() {
        // The feedback item is hidden in onCreate, but the handler opens the store app through a
        // market URI and falls back to the web store page when no activity handles it.
        Uri uri = Uri.parse("market://details?id=com.example.catcamera");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store page in a separate task that is not kept in history
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.catcamera")));
        }
    }

    @Override
    public void onAdsSelected() {

    }

    @NeedsPermission(
            value = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStoragePermissionGranted() {
        // The album picker opens only when no photo has been placed yet; the tools panel is shown
        // in both cases.
        if (!hasImage) {
            openAlbumSelect();
        }
        showToolsPanel();
    }

    /**
     * Commits the background preview only when the background tool is open. For example, after
     * choosing a color, colorPending is true, so useColorBackground becomes true and
     * backgroundColor takes colorHex. The panel is then closed, the tool reset to UNKNOWN and the
     * collage touch listener removed.
     */
    @Override
    public void onRightClick() {
        if (currentTool.isSameType(ToolType.BACKGROUND_TYPE)) {
            useColorBackground = colorPending;
            if (useColorBackground) {
                backgroundColor = colorHex;
            } else {
                backgroundDrawable = pendingDrawable;
            }
        }
        hideToolsLayout();
        currentTool = ToolType.UNKNOWN;
        collageView.setOnTouchListener(null);
    }

    @Override
    public void onLeftClick() {
        if (currentTool.isSameType(ToolType.FILTER_TYPE)) {
            // Cancelling the overlay tool hides the overlay by zeroing its alpha; the loaded
            // overlay image stays in the view.
            filterImage.setImageAlpha(0);
        } else if (currentTool.isSameType(ToolType.BACKGROUND_TYPE)) {
            // The preview is dropped, so the onRightClick below keeps the committed background.
            colorPending = useColorBackground;
            colorHex = backgroundColor;
            pendingDrawable = backgroundDrawable;
            // Redraws the background view to the committed state so the preview disappears on
            // screen as well as in the fields.
            if (useColorBackground) {
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.parseColor(backgroundColor));
            } else {
                Glide.with(this)
                        .load(backgroundDrawable)
                        .into(backgroundImage);

            }
        }

        // Closes the panel through onRightClick; with the preview fields just reset, a background
        // commit there rewrites the same values.
        onRightClick();
    }

    @Override
    public void onImageClicked() {
        // Cleared by a background result and by every photo pick.
        pickingForBackground = true;

        // Uses the same picker, extra and request code 2000 as openAlbumSelect; only
        // pickingForBackground tells the result apart.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2000);

    }

    @Override
    public void onColorClicked() {
        // Opens a picker starting at white. On OK the alpha byte is masked off and the color is
        // formatted as six uppercase hex digits, for example 0xFF336699 becomes "#336699", which
        // applyColor then parses into a preview.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, (dialog, selectedColor, allColors) ->
                        applyColor(String.format("#%06X", selectedColor & 0xffffff)))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .build()
                .show();
    }

    /**
     * Request codes: 2000 is the album picker, shared by the photo and the background; 1000 is
     * crop; 1001 is effect. Only the first selected image is used. saved is cleared for every
     * result, including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK && data != null) {
                // The picked images arrive as the "images" parcelable list; an empty list changes
                // nothing here, although saved is still cleared below.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                if (images.size() > 0) {
                    if (!pickingForBackground) {
                        selectedImages = images;
                        // imagePath follows the newest picked file and is what the effect screen
                        // receives.
                        imagePath = images.get(0).path;
                        if (!hasImage) {
                            // The first photo also sizes the collage to the frame bitmap's ratio;
                            // if no frame bitmap is loaded yet, fitBitmapToView returns without
                            // changes.
                            fitBitmapToView(collageView, frameBitmap);
                            addButton.setVisibility(View.GONE);
                        }
                        // The collage stays hidden while the photo decodes on the worker thread
                        // and reappears on the UI thread, with the add button too if the decode
                        // fails before any photo is placed.
                        collageView.setVisibility(View.GONE);
                        new Thread(() -> {
                            try {
                                photoBitmap = Glide.with(this)
                                        .asBitmap()
                                        .load(selectedImages.get(0).path)
                                        .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                                        .submit(1000, 1000)
                                        .get();
                                originalBitmap = photoBitmap;
                                runOnUiThread(() -> {
                                    collageView.setVisibility(View.VISIBLE);
                                    // hasImage is set only after a successful decode, so a failed
                                    // first pick leaves the screen in its no-photo state and the
                                    // error path can restore the add button.
                                    if (hasImage) {
                                        collageView.replaceCard(0, photoBitmap
                                                , 0.5f, 0.5f);
                                    } else {
                                        collageView.addCard(photoBitmap, 0.5f, 0.5f);
                                    }
                                    hasImage = true;
                                    // The save menu item appears only once a photo is in place.
                                    setSaveMenuVisible(true);
                                });
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    collageView.setVisibility(View.VISIBLE);
                                    if (!hasImage) {
                                        addButton.setVisibility(View.VISIBLE);
                                    }
                                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                                });
                            }
                        }).start();
                    } else {
                        pickingForBackground = false;
                        // Background picks go straight to the preview drawable and reset the
                        // routing flag, so the next pick targets the photo again.
                        applyBackgroundDrawable(Drawable.createFromPath(images.get(0).path));
                    }
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // A crop result replaces imagePath, so a later effect works on the cropped file, while
            // selectedImages is untouched and a later crop starts again from the originally picked
            // file.
            imagePath = data.getStringExtra("crop_file_path");
            loadCroppedBitmap(imagePath);
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            imagePath = data.getStringExtra("effect_file");
            loadEffectBitmap(imagePath);
        }
        saved = false;
    }


    @Override
    public void onBackPressed() {
        // Nothing to lose: temp files are cleared, RESULT_OK is set and the activity finishes
        // without a prompt.
        if (!hasImage || saved) {
            FileUtil.clearTempFiles(this);
            setResult(RESULT_OK);
            finish();
            return;
        }

        // With a tool panel open, Back only closes it. It skips onRightClick and onLeftClick, so
        // any background preview stays on screen without being committed or rolled back.
        if (!currentTool.isSameType(ToolType.UNKNOWN)) {
            hideToolsLayout();
            currentTool = ToolType.UNKNOWN;
        } else {
            // With no panel open and unsaved work, a dialog offers save, discard or cancel.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.warning)
                    .setMessage(R.string.save_confirm_message)
                    .setPositiveButton(R.string.save, (dialog, id) -> {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        // Saving does not finish the activity. saved becomes true on success, so
                        // the next Back exits directly.
                        saveAndShare();
                    })
                    .setNegativeButton(R.string.discard, (dialog, id) -> {
                        dialog.dismiss();
                        // Discard finishes the activity and clears temp files without setting a
                        // result.
                        finish();
                        FileUtil.clearTempFiles(FrameEditActivity.this);
                    })
                    .setNeutralButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            alertDialogBuilder.create().show();
        }
    }

    private void initFragments() {
        // The frame, overlay and background fragments are created once and reused on each show,
        // whereas showToolsPanel builds a new tools fragment every time.
        photoFrameFragment = PhotoFrameFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundFragment.newInstance();
    }

    private static Transition createTransition() {
        // Shared panel animation: 300 ms bounds change with an anticipate-overshoot interpolator
        // of tension 1, used by both showToolsLayout and hideToolsLayout.
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1f));
        return transition;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_edit);
        // Views must be bound before the listeners, toolbar and collage setup touch them;
        // setupCollageView also registers the layout listener that later triggers the first frame
        // load.
        bindViews();
        setupListeners();
        setupToolbar();
        transition = createTransition();
        loadingDialog = new DownloadDialog(this);
        setupCollageView();

        // hide the tools item
        frameToolsView.setStickerVisibility(View.GONE);
        frameToolsView.setDrawVisibility(View.GONE);
        frameToolsView.setTextVisibility(View.GONE);
        frameToolsView.setFeedbackVisibility(View.GONE);
        frameToolsView.setAdsVisibility(View.GONE);

        // The detail bar and tool strip report straight to this activity; the fragments they open
        // are created by initFragments right after.
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        frameToolsView.setOnFrameToolsClickListener(this);
        initFragments();
    }

    /**
     * Reverses showToolsLayout. The toolbar returns to the parent top and the tool strip sits on
     * top of the banner. The banner returns to the bottom edge, and the detail panel's top is
     * anchored to the parent bottom so the panel is off screen.
     */
    private void hideToolsLayout() {
        constraintSet.clone(rootLayout);
        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.clear(frameToolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.BOTTOM, bannerView.getId(), ConstraintSet.TOP);

        constraintSet.clear(bannerView.getId(), ConstraintSet.TOP);
        constraintSet.connect(bannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(detailLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(detailLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    private void setupCollageView() {
        // The overlay starts fully transparent, so nothing shows over the photo until an overlay
        // is chosen and its alpha raised.
        filterImage.setImageAlpha(0);
        collageView.setCallback(
                new CollageCallback() {
                    @Override
                    public void onCardTouched(CardView cardView) {
                    }

                    @Override
                    public void onCardClicked(CardView cardView) {
                        // Tapping the photo card opens the tools panel; touches and empty-area
                        // taps are ignored.
                        showToolsPanel();
                    }

                    @Override
                    public void onEmptyClicked() {
                    }
                });
        // Collage and add button stay hidden until loadFrameImage has sized the layers to a frame.
        collageView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // Size is re-read on every layout pass, so later fits use the current main
                    // area, but the intent frame is loaded only on the first pass, when a real
                    // size is known.
                    viewWidth = mainLayout.getWidth();
                    viewHeight = mainLayout.getHeight();
                    if (firstLayout) {
                        firstLayout = false;
                        loadFrameFromIntent();
                    }
                }
        );
    }

    private void loadFrameFromIntent() {
        // Reads the Frame parcelable under "frame_key"; a missing extra gives null, which
        // loadFrame ignores.
        Frame frame = getIntent().getParcelableExtra("frame_key");
        loadFrame(frame);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.rootView);
        collageView = findViewById(R.id.collageView);
        toolbar = findViewById(R.id.toolbar);
        frameImage = findViewById(R.id.imgFrame);
        frameToolsView = findViewById(R.id.frameToolView);
        bannerView = findViewById(R.id.lnAds);
        detailLayout = findViewById(R.id.llDetail);
        detailContainer = findViewById(R.id.flContainDetail);
        bottomDetailBar = findViewById(R.id.bottomDetailBar);
        mainLayout = findViewById(R.id.flMain);
        resultLayout = findViewById(R.id.flResult);
        filterImage = findViewById(R.id.imgFilter);
        backgroundImage = findViewById(R.id.imgBackGround);
        progressBar = findViewById(R.id.progressBar);
        addButton = findViewById(R.id.btnAdd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item is hidden right after inflation and shown later by the photo decode
        // callback.
        getMenuInflater().inflate(R.menu.menu_collage_photo, menu);
        saveMenuItem = menu.findItem(R.id.itemSave);
        setSaveMenuVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like Back, including the save prompt; the method
        // reports every item as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.itemSave) {
            saveAndShare();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to PermissionHelper, which decides whether
        // onStoragePermissionGranted runs.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private void saveAndShare() {
        // Each save renders resultLayout (frame, photo, background and overlay) at quality 100 to
        // a new photo path from FileUtil.
        final String savePath = FileUtil.newPhotoPath();
        FileUtil.saveView(resultLayout, savePath, 100, new FileCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(FrameEditActivity.this, getString(R.string.saved_in_file) + savePath, Toast.LENGTH_SHORT).show();

                try {
                    // The share screen is looked up by class name at run time; if the class is
                    // missing the failure is only logged.
                    Intent intent = new Intent(FrameEditActivity.this, Class.forName("com.solvenor.catcamera.ShareActivity"));
                    intent.putExtra("image_path", savePath);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // saved is set after the share attempt whether or not the share screen opened, so
                // the next Back exits without a prompt.
                saved = true;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**************** Collage Tools *************************************/
    @Override
    public void onZoomIn() {
        // Without a photo this only shows the add-image prompt, as the other photo tools do; with
        // one it clears saved.
        if (hasImage) {
            saved = false;
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onToTop() {
    }

    @Override
    public void onChangePhoto() {
        openAlbumSelect();
    }

    @Override
    public void onZoomOut() {
        if (hasImage) {
            saved = false;
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRotate() {
        if (hasImage) {
            // Rotation goes through BitmapUtils with a fresh matrix; both bitmap references are
            // updated and card 0 gets the new bitmap in place, keeping its position.
            photoBitmap = BitmapUtils.getInstance(this).rotateBitmap(photoBitmap, new Matrix());
            originalBitmap = photoBitmap;
            collageView.setCardBitmap(0, photoBitmap);
            saved = false;
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCrop() {
        if (hasImage) {
            Intent intent = new Intent(this, CropImageActivity.class);
            // Crop always starts from the originally picked file, not from an earlier crop or
            // effect output; the result returns under request code 1000.
            intent.putExtra("image_path", selectedImages.get(0).path);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffect() {
        if (hasImage) {
            Intent intent = new Intent(this, EffectActivity.class);
            // Effect receives imagePath, which is the latest crop or effect output, or the picked
            // file if neither has run; the result returns under request code 1001.
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void openAlbumSelect() {
        Intent intent = new Intent(FrameEditActivity.this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        // Resets the routing flag so the picked image replaces the photo rather than the
        // background; saved is cleared at launch, even if the picker is later cancelled.
        pickingForBackground = false;
        startActivityForResult(intent, 2000);
        saved = false;
    }


    @Override
    public void onFlipVer() {
        if (hasImage) {
            // Flips are applied to the current bitmap and pushed into card 0 in place, like
            // rotation.
            photoBitmap = ImageFilterHelper.flipVertical(photoBitmap);
            originalBitmap = photoBitmap;
            collageView.setCardBitmap(0, photoBitmap);
            saved = false;
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipHor() {
        if (hasImage) {
            photoBitmap = ImageFilterHelper.flipHorizontal(photoBitmap);
            originalBitmap = photoBitmap;
            collageView.setCardBitmap(0, photoBitmap);
            saved = false;
        } else {
            Toast.makeText(FrameEditActivity.this, R.string.add_image_message, Toast.LENGTH_SHORT).show();
        }
    }

    void requestPermissions() {
        // Package-private so the add button and the permission helper can start the storage
        // request.
        PermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void onTransparencyChanged(int progress) {
        // The fragment's progress is used directly as image alpha, which takes values from 0
        // (invisible) to 255 (opaque).
        frameImage.setImageAlpha(progress);
        saved = false;
    }

    /**
     * Only the preview changes here; onRightClick commits it later. The image bitmap is cleared
     * first because it would cover the view's background color. Color.parseColor throws on a
     * string it cannot read, so callers pass "#RRGGBB" text.
     */
    private void applyColor(String color) {
        colorHex = color;
        colorPending = true;
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(color));
        saved = false;
    }

    void showToolsPanel() {
        // Unlike the other tools, a new ToolsFragment instance is built each time the panel
        // switches to the tools type.
        if (!currentTool.isSameType(ToolType.TOOLS_TYPE)) {
            currentTool = ToolType.TOOLS_TYPE;
            bottomDetailBar.setTitle(currentTool.getTitle(FrameEditActivity.this));
            showDetailFragment(ToolsFragment.newInstance());
            showToolsLayout();
        }
    }

    @Override
    public void onFrameSelected(Frame frame) {
        // A newly chosen frame reloads every layer size through loadFrame and marks the work
        // unsaved.
        loadFrame(frame);
        saved = false;
    }


    private void loadFrameImage(Frame frame) {
        // The spinner shows while the frame decodes on a worker thread; submit() without a size
        // asks Glide for the file's original dimensions.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            String path = FileUtil.getFramePath(this, frame);
            try {
                frameBitmap = Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .submit()
                        .get();
                runOnUiThread(() -> {
                    frameImage.setImageBitmap(frameBitmap);
                    // All five layers are sized from the same frame bitmap, so photo, overlay,
                    // background and result layout share the frame's aspect ratio.
                    fitBitmapToView(frameImage, frameBitmap);
                    fitBitmapToView(filterImage, frameBitmap);
                    fitBitmapToView(collageView, frameBitmap);
                    fitBitmapToView(resultLayout, frameBitmap);
                    fitBitmapToView(backgroundImage, frameBitmap);
                    progressBar.setVisibility(View.GONE);

                    if (collageView.getVisibility() == View.GONE) {
                        collageView.setVisibility(View.VISIBLE);
                    }

                    // The add button reappears only while no photo is placed.
                    if (!hasImage) {
                        addButton.setVisibility(View.VISIBLE);
                    }
                });

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();

    }


    private void loadFrame(Frame frame) {
        // A null frame, such as a missing intent extra, leaves the screen as it is.
        if (frame == null) {
            return;
        }

        if (FileUtil.frameExists(this, frame)) {
            loadFrameImage(frame);
        } else {
            // Frames missing locally are downloaded first. The dialog shows the thumbnail and
            // progress, and on completion the frame is decoded and clearFrame is called on the
            // frame fragment. A failure with error true shows the connection message; any other
            // failure shows the download-failed message.
            FileUtil.downloadFrame(FrameEditActivity.this, frame, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(frame.getThumbnail());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    loadFrameImage(frame);
                    photoFrameFragment.clearFrame();
                }

                @Override
                public void onDownloadFailed(boolean error, String message) {
                    if(error){
                        Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FrameEditActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showDownloadFailed();
                }


            });
        }

    }

    /**
     * Sizes a view to the bitmap's aspect ratio inside the main area. With a 1080 by 1440 area
     * (ratio 0.75), a 1000 by 1000 bitmap (ratio 1) fits by width to 1080 by 1080. A 600 by 1200
     * bitmap (ratio 0.5) fits by height to 720 by 1440.
     */
    private void fitBitmapToView(View view, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float ratioBitmap = bw / bh;
        ViewGroup.LayoutParams params = view.getLayoutParams();

        float vw = viewWidth;
        float vh = viewHeight;
        float ratioView = vw / vh;

        if (ratioBitmap >= ratioView) {
            // fit by width
            params.width = (int) this.viewWidth;
            params.height = (int) (vw * bh / bw);
        } else {
            // fit by height
            params.height = (int) this.viewHeight;
            params.width = (int) (vh * bw / bh);
        }
        // Padding is cleared so the view's content area matches the computed size exactly.
        view.setPadding(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        // A color from the background fragment goes through the same preview path as the color
        // wheel.
        applyColor(color);
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // Overlay strength is the overlay view's image alpha, 0 to 255.
        filterImage.setImageAlpha(alpha);
        saved = false;
    }

    private void showOverlay(Overlay overlay) {
        String path = FileUtil.getOverlayPath(this, overlay);
        // The overlay load is skipped once the activity is finishing, but saved is still cleared.
        if (!isFinishing()) {
            // Glide loads the overlay file into the overlay view; the view's alpha is not touched
            // here, so it stays at whatever onAlphaChanged or onOverlayCleared last set.
            Glide.with(this).load(path).into(filterImage);
        }
        saved = false;
    }

    @Override
    public void onOverlayApplied(Overlay overlay) {
        if (FileUtil.overlayExists(this, overlay)) {
            showOverlay(overlay);
        } else {
            // Follows the frame download pattern; after completion the overlay is shown and the
            // fragment is told via updateOverlay. Only failures with error true show a toast,
            // while the dialog shows the failed state in every failure case.
            FileUtil.downloadOverlay(FrameEditActivity.this, overlay, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(overlay.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    showOverlay(overlay);
                    overlayFragment.updateOverlay(overlay);
                }

                @Override
                public void onDownloadFailed(boolean error, String message) {
                    if(error){
                        Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showDownloadFailed();
                }
            });

        }
    }

    private void setSaveMenuVisible(boolean visible) {
        // Needs onCreateOptionsMenu to have run, because saveMenuItem is set only there.
        saveMenuItem.setVisible(visible);
    }

    @Override
    public void onOverlayCleared() {
        // Clearing hides the overlay by alpha only; the image stays loaded in the view.
        filterImage.setImageAlpha(0);
        saved = false;
    }

    @Override
    public void onBackgroundSelected(Background background) {
        // Background images are applied as a preview from the local file, or after download on
        // completion, and the fragment is updated via updateBackground; commit still waits for
        // onRightClick.
        if (FileUtil.backgroundExists(this, background)) {
            applyBackgroundDrawable(Drawable.createFromPath(FileUtil.getBackgroundPath(this, background)));
        } else {
            FileUtil.downloadBackground(FrameEditActivity.this, background, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    loadingDialog.show();
                    loadingDialog.loadIcon(background.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onDownloadCompleted() {
                    loadingDialog.showDownloadSuccess();
                    applyBackgroundDrawable(Drawable.createFromPath(FileUtil.getBackgroundPath(FrameEditActivity.this, background)));
                    backgroundFragment.updateBackground(background);
                }

                @Override
                public void onDownloadFailed(boolean error, String message) {
                    if(error){
                        Toast.makeText(FrameEditActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.showDownloadFailed();
                }
            });
        }
    }

    private void applyBackgroundDrawable(Drawable drawable) {
        // Stores the drawable as the pending preview and switches the pending mode to image so
        // that onRightClick commits a drawable rather than a color.
        pendingDrawable = drawable;
        colorPending = false;
        // Glide refuses to start a load for a destroyed activity, so the view update is skipped
        // then, while the pending fields and saved are still updated.
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(drawable)
                    .into(backgroundImage);

        }
        saved = false;
    }

    private void showDetailFragment(BaseFragment baseFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever detail fragment is in the panel container; commit() schedules the
        // change rather than running it at once.
        fragmentTransaction.replace(R.id.flContainDetail, baseFragment);
        fragmentTransaction.commit();
    }

    private void trackToolEvent(String itemId, String itemName) {
        // Every tool event is logged through the base activity under the "frame_event" category.
        logItemEvent(itemId, itemName, "frame_event");
    }

}
