/*
 * Shows the final screen for a saved image: it previews the file passed in EXTRA_IMAGE_PATH, shows
 * its path, and offers share buttons. Each button hands the path to FileUtil.shareImage with a
 * target app's package, or with none to open the system chooser. Below the preview, either a
 * feedback fragment or an ad area is shown, depending on whether feedback has been given. A
 * rate-the-app dialog may also appear; its answer is stored separately in AppSettings. Leaving by
 * back, the up arrow or the home menu item goes through the interstitial ad manager first, which
 * runs the exit action as its callback.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lib.feedback.ui.Feedback;
import lib.feedback.ui.FeedbackFragment;

import com.tormezo.InterstitialAdManager2;
import com.bumptech.glide.Glide;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.catcamera.util.FileUtil;
import com.solvenor.catcamera.util.RateUtils;

public class ShareActivity extends BaseActivity implements Feedback.OnFeedbackListener {
    /**
     * Same key string that CropImageActivity reads for its input path.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    /**
     * Package names passed to shareImage so that each button directs the share to one app.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String VIBER_PACKAGE = "com.viber.voip";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private ImageView previewImage;
    private Toolbar toolbar;
    private TextView facebookText;
    private TextView twitterText;
    private TextView instagramText;
    private TextView messengerText;
    private TextView wechatText;
    private TextView viberText;
    private TextView whatsappText;
    private TextView filePathText;
    private FrameLayout adsLayout;
    private FrameLayout feedbackLayout;

    /**
     * Path of the image being shared. It is read once in onCreate and reused by every share
     * action.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Order matters: the view fields must be bound before click listeners are attached and
        // before the toolbar is installed as the action bar.
        bindViews();
        bindShareClicks();
        setupToolbar();

        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);


        // Glide loads the file from the path asynchronously and sets it into the preview when
        // ready.
        Glide.with(this)
                .load(imagePath)
                .into(previewImage);

        filePathText.setText(imagePath);
        // isRated records that feedback was given through the feedback fragment. Until then the
        // fragment takes the slot and the ad area stays hidden.
        if (!AppSettings.isRated()) {
            showFeedbackFragment();
        } else {
            showAds();
            feedbackLayout.setVisibility(View.GONE);
        }
        // The rate dialog is checked on every creation, apart from the feedback state, using its
        // own three-valued setting.
        showRateDialog();
    }


    private void bindShareClicks() {
        facebookText.setOnClickListener(v -> shareToFacebook());
        twitterText.setOnClickListener(v -> shareToTwitter());
        instagramText.setOnClickListener(v -> shareToInstagram());
        messengerText.setOnClickListener(v -> shareToMessenger());
        wechatText.setOnClickListener(v -> shareToWechat());
        viberText.setOnClickListener(v -> shareToViber());
        whatsappText.setOnClickListener(v -> shareToWhatsapp());
        findViewById(R.id.more).setOnClickListener(v -> shareMore());
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share);
        }
    }


    private void showAds() {
        // Ads and feedback share the same space, so showing one hides the other.
        adsLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
    }

    private void showRateDialog() {
        // Rate state: -1 already rated, 1 never ask again, 0 ask later
        int rateState = AppSettings.getRate();
        // Any value other than 1 or -1 reaches the dialog, so choosing Later brings it back on the
        // next visit.
        if (rateState == 1 || rateState == -1) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_this_app)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.no_thanks, (dialogInterface, i) -> AppSettings.setRate(1))
                .setNegativeButton(R.string.later, (dialogInterface, i) -> AppSettings.setRate(0))
                .setNeutralButton(R.string.rate_now, (dialogInterface, i) -> {
                    RateUtils.rateApp(this);
                    AppSettings.setRate(-1);
                    Toast.makeText(this, R.string.thank_you, Toast.LENGTH_SHORT).show();
                })
                .create()
                .show();

    }

    private void showFeedbackFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps in a fresh FeedbackFragment, so the container holds only one copy.
        transaction.replace(R.id.flFeedback,
                FeedbackFragment.newInstance());
        transaction.commit();
        adsLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onFeedbackDone() {
        // Saving the flag makes later visits skip the feedback fragment and go straight to ads.
        AppSettings.setRated(true);
        showAds();
    }


    private void bindViews() {
        previewImage = findViewById(R.id.img);
        toolbar = findViewById(R.id.toolbar);

        facebookText = findViewById(R.id.facebook);
        twitterText = findViewById(R.id.twitter);
        instagramText = findViewById(R.id.instagram);
        messengerText = findViewById(R.id.messenger);
        wechatText = findViewById(R.id.wechat);
        viberText = findViewById(R.id.viber);
        whatsappText = findViewById(R.id.whatsapp);
        filePathText = findViewById(R.id.tvFilePath);
        adsLayout = findViewById(R.id.flAds);
        feedbackLayout = findViewById(R.id.flFeedback);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once. finish is handed to the interstitial manager as the
        // callback to run after its ad step.
        InterstitialAdManager2.getInstance().showInterstitial(this, this::finish);
    }


    private void shareToFacebook() {
        // The callback formats install_to_use with this button's own label text, so the message
        // names the app the user tapped. The other share methods follow the same pattern.
        FileUtil.shareImage(this, imagePath, FACEBOOK_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), facebookText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    void shareToInstagram() {
        FileUtil.shareImage(this, imagePath, INSTAGRAM_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), instagramText.getText().toString()), Toast.LENGTH_SHORT).show());

    }

    void shareToMessenger() {
        FileUtil.shareImage(this, imagePath, MESSENGER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), messengerText.getText().toString()), Toast.LENGTH_SHORT).show());

    }

    void shareMore() {
        // Share via the system chooser, no specific app required
        FileUtil.shareImage(this, imagePath, null, null);
    }

    void shareToTwitter() {
        FileUtil.shareImage(this, imagePath, TWITTER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), twitterText.getText().toString()), Toast.LENGTH_SHORT).show());

    }

    void shareToViber() {
        FileUtil.shareImage(this, imagePath, VIBER_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), viberText.getText().toString()), Toast.LENGTH_SHORT).show());

    }

    void shareToWechat() {
        FileUtil.shareImage(this, imagePath, WECHAT_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), wechatText.getText().toString()), Toast.LENGTH_SHORT).show());


    }

    void shareToWhatsapp() {
        FileUtil.shareImage(this, imagePath, WHATSAPP_PACKAGE, () -> Toast.makeText(this, String.format(getString(R.string.install_to_use), whatsappText.getText().toString()), Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the action bar's up arrow, which takes the same ad-gated exit as
        // back. R.id.home is this app's own menu item from menu_share.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.home) {
            // Temp files are cleared before leaving for the other screen, and the launch itself
            // waits for the interstitial callback.
            FileUtil.clearTempFiles(this);
            InterstitialAdManager2.getInstance().showInterstitial(this, this::openRemoveBackground);
        }
        // Both branches still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }

    public interface ResultCallback {
        void onComplete();
    }

    protected void openRemoveBackground() {
        try {
            // The target screen is looked up by class name at runtime. If that class is missing,
            // the exception is only printed and the user stays on this screen.
            Intent intent = new Intent(this, Class.forName("vn.dravatra.background.removebg.MainActivity"));
            // CLEAR_TOP removes any activities above an existing instance of the target, and
            // finish then drops this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            runGarbageCollection();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
