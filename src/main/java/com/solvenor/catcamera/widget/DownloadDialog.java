/*
 * Shows the state of a download in a dialog: a progress bar, a preview image loaded with Glide, a
 * status line and an OK button. The views exist only after the first show() or create() has run
 * onCreate, so setProgress, loadIcon, loadFilterPreview and the status methods must be called
 * after that. The dialog starts non-cancellable. showDownloadSuccess and showDownloadFailed make
 * it cancellable and the OK button clickable, and showDownloading locks both again. OK calls
 * cancel(), which in Dialog goes on to dismiss(), so closing by OK or by back both reach the
 * overridden dismiss().
 */
package com.solvenor.catcamera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormezo.InterstitialAdManager2;
import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;

import java.util.Locale;

public class DownloadDialog extends Dialog {
    private static final String TAG = DownloadDialog.class.getSimpleName();
    private Context context;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView statusView;
    private ImageView okButton;
    Activity activity ;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called from onCreate after setContentView; before that findViewById returns null and the
     * listener line would throw.
     */
    private void bindViews() {

        progressBar = findViewById(R.id.progressBar);
        iconView = findViewById(R.id.imgIcon);
        statusView = findViewById(R.id.tvStatus);
        okButton = findViewById(R.id.btnOk);

        okButton.setOnClickListener(view -> onOkClick());
    }

    public void loadFilterPreview(String filterName){
        filterName = filterName.replace(" ", "") .toLowerCase(Locale.ROOT);
        Glide.with(getContext())
                .load(Uri.parse("file:///android_asset/filters/" + filterName +".jpg"))
                .into(iconView);
    }

    public void showDownloadFailed() {
        this.setCancelable(true);
        statusView.setText(R.string.download_failed);
        okButton.setClickable(true);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void showDownloadSuccess(){
        this.setCancelable(true);
        statusView.setText(R.string.download_successfully);
        okButton.setClickable(true);
    }

    // Shows an interstitial ad once the dialog is dismissed
    @Override
    public void dismiss() {
        super.dismiss();
        InterstitialAdManager2.getInstance().showInterstitial(context, new InterstitialAdManager2.AdClosedListener() {
            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        // Blocks back presses and outside taps while the download runs; only the result methods
        // re-enable cancelling.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        Window window = this.getWindow();
        if (window != null) {
            // Stretches the dialog to the full screen width while its height follows the layout.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        bindViews();
    }

    @Override
    public void show() {
        super.show();

    }

    void onOkClick() {
        cancel();
    }

    public void setProgress(int current) {
        progressBar.setProgress(current);
    }


    public void loadIcon(String iconUrl) {
        Glide.with(getContext()).load(iconUrl).into(iconView);
    }

    public void showDownloading() {
        progressBar.setProgress(0);
        statusView.setText(R.string.downloading);
        // A reused dialog was made cancellable by the previous download's final status.
        this.setCancelable(false);
        okButton.setClickable(false);
    }
}
