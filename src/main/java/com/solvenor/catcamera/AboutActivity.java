/*
 * Shows the about screen: installs the toolbar as the action bar with the about title and an up
 * arrow, and fills the version field from the build's version name. Tapping the up arrow closes
 * the screen.
 */
package com.solvenor.catcamera;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.solvenor.catcamera.commom.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.about_us));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView version = findViewById(R.id.tvVersionValue);
        version.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow reports android.R.id.home, and finishing returns to
            // whichever screen opened this one. Any other item falls through to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
