/*
 * Only inflates activity_crop in onCreate and adds no other behavior of its own.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_crop);
    }
}
