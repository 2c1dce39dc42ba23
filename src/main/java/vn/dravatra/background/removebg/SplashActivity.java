/*
 * Shows a full-screen splash with a progress bar that a background thread advances over about five
 * seconds (100 steps of 50 ms). Meanwhile onCreate initialises preferences, Firebase-backed
 * services, Remote Config, interstitial ads and a cleanup job. When the count ends and the
 * activity is still alive, an interstitial is shown, and its callback starts MainActivity in a
 * fresh task and finishes the splash. Once its fetch completes, Remote Config supplies the ad
 * manager's minimum interval and loading delay.
 */
package vn.dravatra.background.removebg;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tormezo.InterstitialAdManager2;
import com.cutewallpapersstudio.man.photo.editor.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.melvirex.notify.CleanupJobScheduler;
import com.solvenor.catcamera.util.ConfigLoader;
import com.solvenor.pastephoto.f.PreferenceStore;
import com.solvenor.pastephoto.f.BackgroundManager;

public class SplashActivity extends AppCompatActivity {


    private static final String TAG = SplashActivity.class.getSimpleName();
    private FirebaseRemoteConfig remoteConfig;
    private ProgressBar progressBar;

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // BuildConfig.DEBUG is false in this build, so developer mode is off, the one-hour cache
        // applies, and the zero branch below is not taken.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Values are fetched from the Remote Config service rather than taken from the cache
        // if cached parameter values are more than cacheExpiration seconds old.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            remoteConfig.activateFetched();
                        } else {

                        }
                        // These reads run whether or not the fetch succeeded. On failure they
                        // return the previously activated values or the XML defaults, so the ad
                        // manager is configured either way.
                        long minIntervalMillis = remoteConfig.getLong("time_show_ads");
                        long loadingDelayMillis = remoteConfig.getLong("time_show_dialog");
                        InterstitialAdManager2.getInstance().setMinIntervalMillis(minIntervalMillis);
                        InterstitialAdManager2.getInstance().setLoadingDelayMillis(loadingDelayMillis);
                    }
                });
    }

    private void initServices() {
        BackgroundManager.initFirebase(this);
        ConfigLoader.loadConfigs(this);
        BackgroundManager.loadDefaultJsons(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        // The splash lifetime is set by this loop, not by the init work below; the loop does not
        // wait for that work to finish.
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(50);
                    progressBar.setProgress(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Skips the hand-off if the user left, or the system destroyed the activity, during
            // the five seconds.
            if (!isFinishing() && !isDestroyed()) {
                runOnUiThread(() -> {
                    InterstitialAdManager2.getInstance().showInterstitial(this, () -> {
                        Intent intent = new Intent(this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the splash from the back stack, so
                        // pressing back in MainActivity does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    });
                });
            }
        }).start();


        PreferenceStore.getInstance().init(this);
        initServices();
        initRemoteConfig();
        // Ad loading starts right after the progress thread, so the interstitial can load during
        // the loop before showInterstitial is called.
        InterstitialAdManager2.getInstance().loadAds(this);
        CleanupJobScheduler.scheduleJob(this);


    }

    /**
     * Empty body: back presses are ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {

    }
}
