/*
 * Shows full-screen ads from Facebook, with AdMob as the fallback, through one shared instance
 * that holds both ad objects, the last close time and the caller's listener. init must run first:
 * it creates both ads and starts a Facebook load, and a Facebook error retries once and then
 * requests AdMob. showInterstitial shows a loaded ad only after the minimum interval has passed;
 * otherwise it calls the listener at once.
 */
package com.tormezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialManager {
    private static final String TAG = "c";
    private static InterstitialManager instance;
    private com.google.android.gms.ads.InterstitialAd adMobAd;
    private InterstitialAd facebookAd;
    /**
     * Elapsed-realtime stamp of the last ad close. It starts at 0, so the first show passes the
     * interval check once device uptime exceeds the interval.
     */
    private long lastShownTime;
    private long intervalMillis = 20 * 1000;
    private long delayMillis = 1000;
    /**
     * Stored only when an ad is actually shown, and read by the close callbacks of both ads.
     */
    private AdClosedListener listener;
    /**
     * Allows Facebook one retry per show cycle. It is cleared only in showInterstitial, so until
     * the next show every further Facebook error goes straight to AdMob.
     */
    private boolean facebookRetried = false;

    /**
     * Requests an ad only if the Facebook object exists and has nothing loaded, so a call before
     * init or while an ad is waiting does nothing.
     */
    private void loadFacebookAd() {
        if (facebookAd != null && !facebookAd.isAdLoaded()) {
            Log.e(TAG, "loadFacebook: ");
            facebookAd.loadAd();
        }
    }

    public static InterstitialManager getInstance() {
        if (instance == null)
            instance = new InterstitialManager();
        return instance;
    }

    public void setIntervalMillis(long millis) {
        this.intervalMillis = millis;
    }

    private long getIntervalMillis() {
        return intervalMillis;
    }


    /**
     * Reached only from the Facebook error callback, because the AdMob failure callback only logs
     * and never reloads.
     */
    private void loadAdMobAd() {
        AdRequest adMobRequest = new AdRequest.Builder().build();
        if (adMobAd != null && !adMobAd.isLoaded()) {
            adMobAd.loadAd(adMobRequest);
        }
        Log.e(TAG, "loadAdModFullGoogle: ");
    }

    public void destroyFacebookAd() {
        if (facebookAd != null) {
            facebookAd.destroy();
        }
    }


    /**
     * Must run before showInterstitial; without it both ads stay null, isAdReady returns false and
     * every show just calls the listener.
     */
    public void init(Context context) {
        AdSettings.addTestDevice("");
        AdSettings.setDebugBuild(false);
        AdSettings.setTestMode(false);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        MobileAds.initialize(context, AdIds.ADMOB_APP_ID);


        facebookAd = new InterstitialAd(context, AdIds.FB_INTERSTITIAL_PLACEMENT);
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) listener.onAdClosed();
                lastShownTime = SystemClock.elapsedRealtime();
                loadFacebookAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "mFacebook onError: " + adError.getErrorMessage() + "===" + adError.getErrorCode());
                // Retry Facebook once, then fall back to AdMob
                if (!facebookRetried) {
                    facebookRetried = true;
                    loadFacebookAd();
                } else {
                    loadAdMobAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "mFacebook onAdLoaded: ");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        loadFacebookAd();


        adMobAd = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd.setAdUnitId(AdIds.ADMOB_INTERSTITIAL_UNIT);
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "mAdModGoogle onAdLoaded: " + adMobAd.isLoaded());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                //On interstitial ad failed to load.
                Log.e(TAG, "mAdModGoogle onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (listener != null)
                    listener.onAdClosed();
                lastShownTime = SystemClock.elapsedRealtime();

                // After an AdMob ad closes, the next request still goes to Facebook first.
                loadFacebookAd();
            }
        });

    }

    /**
     * Example of the interval check: the last close was at 100000 ms and now is 115000 ms, so the
     * gap of 15000 is not over 20000, no ad is shown and the listener is called at once.
     */
    public void showInterstitial(Context context, AdClosedListener listener) {
        if (isAdReady()) {
            if (SystemClock.elapsedRealtime() - lastShownTime > getIntervalMillis()) {
                Log.e(TAG, "showInterstitialAd:1 ");
                facebookRetried = false;
                // Only here is the listener kept for the close callbacks; on the paths that show
                // no ad, the argument is called directly and never stored.
                this.listener = listener;
                if (facebookAd != null && facebookAd.isAdLoaded()) {
                    showLoadingThen(context, () -> facebookAd.show());
                } else if (adMobAd != null && adMobAd.isLoaded()) {
                    adMobAd.show();
                } else {
                    listener.onAdClosed();
                }

            } else {
                Log.e(TAG, "showInterstitialAd:2 ");
                listener.onAdClosed();
            }
        } else {
            Log.e(TAG, "showInterstitialAd:3 ");
            listener.onAdClosed();
            // Also asks for a Facebook ad so that one may be ready next time.
            loadFacebookAd();
        }
    }

    public boolean isAdReady() {
        if (AdIds.disableAds) return false;
        return (adMobAd != null && adMobAd.isLoaded()) ||
                (facebookAd != null && facebookAd.isAdLoaded());
    }

    /**
     * Shows a non-cancelable loading dialog and runs the callback after delayMillis; if the dialog
     * can't be shown, the callback runs at once, so the ad is shown either way.
     */
    private void showLoadingThen(Context context, ShowCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading_ads));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onReady();
            return;
        }

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Placed in finally so the ad still shows even when dismissing the dialog
                    // throws.
                    callback.onReady();
                }
            }
        };

        handler.postDelayed(runnable, delayMillis);
    }

    public void setDelayMillis(long millis) {
        this.delayMillis = millis;
    }

    public interface AdClosedListener {
        void onAdClosed();
    }

    interface ShowCallback {
        void onReady();
    }
}
