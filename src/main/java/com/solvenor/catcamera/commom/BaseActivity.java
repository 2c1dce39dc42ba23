package com.solvenor.catcamera.commom;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the editor screens: a log tag named after the screen, analytics events (logged only)
 * and a garbage-collection hint for screens that drop large bitmaps.
 */
public class BaseActivity extends AppCompatActivity {
    protected String className = getClass().getSimpleName();

    public void logItemEvent(String id, String name, String category) {
        Log.i(className, "event: item_id=" + id + ", item_name=" + name + ", content_type=" + category);
    }

    protected void runGarbageCollection() {
        System.gc();
    }
}
