package com.example.samplestickerapp.stickermaker.erase.erase;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that hand a photo on to the eraser.
 */
public class BaseActivity extends AppCompatActivity {
}
