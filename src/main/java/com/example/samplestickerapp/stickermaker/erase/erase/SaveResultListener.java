package com.example.samplestickerapp.stickermaker.erase.erase;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Ends a screen once its cut-out is saved, handing the file back to the caller as "image_path".
 */
public class SaveResultListener {
    private final Activity activity;
    private final String file;

    public SaveResultListener(Activity activity, String file) {
        this.activity = activity;
        this.file = file;
    }

    /**
     * On failure the screen stays open, so that the user can try again.
     */
    public void onSaveResult(boolean saved) {
        if (!saved) {
            Toast.makeText(activity, R.string.save_cut_out_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("image_path", file);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
