/*
 * Shows a modal dialog with a progress bar, a preview image and a status line while a download
 * runs. Its views are looked up only in onCreate, so show() must run before setProgress,
 * loadImage, loadFilterPreview or the show* status methods. The dialog starts uncancelable;
 * showDownloadFailed and showDownloadSuccess turn cancel back on, and the OK button cancels it in
 * any state.
 */
package com.solvenor.pastephoto.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.solvenor.pastephoto.R;

public class DownloadDialog extends Dialog {
    Activity activity;
    private static final String TAG = DownloadDialog.class.getSimpleName();
    private Context context;
    private ProgressBar progressBar;
    private ImageView iconView;
    private ImageView okButton;
    private TextView statusText;
    public DownloadDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        // Neither an outside tap nor the back key closes it while downloading; only the OK button
        // does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null ){
            // Stretches the dialog to full screen width while its height follows the layout.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bindViews();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        iconView = findViewById(R.id.imgIcon);
        statusText = findViewById(R.id.tvStatus);
        okButton = findViewById(R.id.btnOk);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through cancel, so a cancel listener set by the caller is notified.
                cancelDialog();
            }
        });

    }

    public void cancelDialog(){
        cancel();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void loadImage(String filePath){
        Glide.with(getContext()).load(filePath).into(iconView);

    }
    public void loadFilterPreview( String filterName){
        String filterFileName = filterName.replace(" ","").toLowerCase();
        Glide.with(getContext()).load(Uri.parse("file:///android_asset/filters/"+filterFileName+".jpg")).into(iconView);
    }

    public void showDownloading(){
        // Resets the bar to 0 so a reused dialog does not show the last download's progress.
        progressBar.setProgress(0);
        statusText.setText(R.string.downloading);
        okButton.setClickable(true);
    }

    public void showDownloadFailed(){
        // Allows the back key to close the dialog once the download has ended.
        setCancelable(true);
        statusText.setText(R.string.download_failed);
        okButton.setClickable(true);
    }

    public void showDownloadSuccess(){
        setCancelable(true);
        statusText.setText(R.string.download_successfully);
        okButton.setClickable(true);
    }

}
