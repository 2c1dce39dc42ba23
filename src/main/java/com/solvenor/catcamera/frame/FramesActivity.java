package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Frame;

/**
 * The frame list: tabs of the frame types of the catalogue. A picked frame opens in the frame
 * editor, which downloads it first when it is not on the device yet.
 */
public class FramesActivity extends BaseActivity implements FrameAdapter.OnFrameClickListener {
    private static final int REQUEST_FRAME_EDIT = 1;

    private FrameTabsFragment tabsFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            tabsFragment = FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_DARK);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, tabsFragment)
                    .commit();
        } else {
            tabsFragment = (FrameTabsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onFrameSelected(Frame frame) {
        Intent intent = new Intent(this, FrameEditActivity.class);
        intent.putExtra("frame_key", frame);
        startActivityForResult(intent, REQUEST_FRAME_EDIT);
    }

    /**
     * The editor may have downloaded the picked frame, so its download badge is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FRAME_EDIT && resultCode == RESULT_OK) {
            tabsFragment.refreshCurrentFragment();
        }
    }
}
