/*
 * Keeps one shared manager for eight interstitial units, four AdMob and four Facebook Audience
 * Network, loaded one at a time along a fixed fallback chain. setupAds builds the units, wires
 * their listeners and starts the chain at AdMob 1. Each failed load moves to the next unit in the
 * order AdMob1, Facebook1, AdMob2 and so on to Facebook4, and a success ends the chain with a true
 * report. showInterstitial enforces a minimum gap, then shows the first loaded unit in that order.
 * Closing any ad notifies the stored close listener and restarts the chain at AdMob 1.
 */
package com.tormezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdManager {
    /**
     * Receives true whenever a unit finishes loading, and false when the whole chain fails or a
     * load is blocked, so it can hear many results over time.
     */
    LoadListener loadListener;

    
    public interface LoadListener {
        void onLoadResult(boolean loaded);
    }
    private static InterstitialAdManager instance;
    /**
     * Set by showInterstitial just before a show and kept afterwards; the close or dismiss
     * callback of each of the eight units calls it.
     */
    private AdClosedListener closeListener;
    /**
     * Wall-clock milliseconds of the last opened or displayed ad; it stays 0 until an ad opens, so
     * the first interval check passes.
     */
    private long lastShownTime = 0;
    private long minIntervalMillis = 20000; // 20 seconds by default
    /**
     * How long the loading dialog stays up before a Facebook ad is shown; 0 skips the dialog.
     * AdMob ads never use it.
     */
    private long delayMillis = 1000;
    /**
     * While true, every load and reload method returns at once; setupAds resets it to false.
     */
    private boolean adLoadDisabled = false;
    /**
     * Created on the first call; later calls return the same object, so settings and units are
     * shared by all callers.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }
 
    /**
     * Unit N of each network holds the same step: AdMob N loads first, its failure reloads
     * Facebook N, and that failure loads AdMob N+1.
     */
    private InterstitialAd facebookAd1, facebookAd2, facebookAd3, facebookAd4;
    private com.google.android.gms.ads.InterstitialAd adMobAd1, adMobAd2, adMobAd3, adMobAd4;
    /**
     * Entry point of the chain, called by setupAds, by every close or dismiss callback and by
     * showInterstitial when nothing is loaded.
     */
    private void loadAdMob1() {
        if (loadDisabled()) return;
        // A unit with a request in flight is skipped, so a restart after a close does not stack a
        // second request on it; a null unit, as before setupAds, does nothing.
        if (adMobAd1 != null && !adMobAd1.isLoading()) {
            adMobAd1.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Reached only after Facebook unit 1 fails to load.
     */
    private void loadAdMob2() {
        if (loadDisabled()) return;
        if (adMobAd2 != null && !adMobAd2.isLoading()) {
            adMobAd2.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    private void loadAdMob3() {
        if (loadDisabled()) return;
        if (adMobAd3 != null && !adMobAd3.isLoading()) {
            adMobAd3.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Last AdMob step, reached after Facebook unit 3 fails.
     */
    private void loadAdMob4() {
        if (loadDisabled()) return;
        if (adMobAd4 != null && !adMobAd4.isLoading()) {
            adMobAd4.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * While loading is disabled through setAdLoadDisabled, reports no ad to the load listener and
     * returns true, so every load in the chain returns without loading.
     */
    private boolean loadDisabled() {
        // The false report is sent on each blocked attempt, so the listener may hear false again
        // after every close while loading stays disabled.
        if (adLoadDisabled && loadListener != null) loadListener.onLoadResult(false);
        return adLoadDisabled;
    }

    /**
     * Reached when AdMob unit 1 fails to load; unlike the AdMob steps there is no in-flight check
     * here.
     */
    private void reloadFacebook1() {
        if (loadDisabled()) return;
        if (facebookAd1 != null) facebookAd1.loadAd();
    }
    private void reloadFacebook2() {
        if (loadDisabled()) return;
        if (facebookAd2 != null) facebookAd2.loadAd();
    }
    private void reloadFacebook3() {
        if (loadDisabled()) return;
        if (facebookAd3 != null) facebookAd3.loadAd();
    }
    private void reloadFacebook4() {
        if (loadDisabled()) return;
        if (facebookAd4 != null) facebookAd4.loadAd();
    }

    /**
     * Gap in milliseconds between the last opened ad and the next show. With 0, only a call in the
     * same millisecond as the last open is blocked, because the comparison is inclusive.
     */
    public void setMinInterval(long minMillis) {
        this.minIntervalMillis = minMillis;
    }
    /**
     * Returns false whenever AdIds.disableAds is set, which makes showInterstitial release the
     * caller without starting a load.
     */
    private boolean isAnyAdLoaded() {
   if (AdIds.disableAds) return false;
        return (adMobAd1 != null && adMobAd1.isLoaded()) ||
                (facebookAd1 != null && facebookAd1.isAdLoaded()) ||
                (adMobAd2 != null && adMobAd2.isLoaded()) ||
                (facebookAd2 != null && facebookAd2.isAdLoaded()) ||
                (adMobAd3 != null && adMobAd3.isLoaded()) ||
                (facebookAd3 != null && facebookAd3.isAdLoaded()) ||
                (adMobAd4 != null && adMobAd4.isLoaded()) ||
                (facebookAd4 != null && facebookAd4.isAdLoaded());
    }

    /**
     * Sets the reference time for the interval check; with a 20000 ms gap, setting it to the
     * current time blocks shows for the next 20 seconds.
     */
    public void setLastShownTime(long time) {
        this.lastShownTime = time;
    }

    public void setDelayMillis(long millis) {
        this.delayMillis = millis;
    }

    /**
     * Takes effect on the next load attempt; a request already in flight still reports success
     * through its listener.
     */
    public void setAdLoadDisabled(boolean disabled) {
        this.adLoadDisabled = disabled;
    }

    public void initSdks(Context context) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        AudienceNetworkAds.initialize(context.getApplicationContext());
        AudienceNetworkAds.isInAdsProcess(context);
        AdSettings.addTestDevice("");
        // In this mode integration problems arrive through the listeners' onError, so they
        // continue the fallback chain like any failed load.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdSettings.setVideoAutoplay(true);
        AdSettings.setTestMode(false);
        AdSettings.setDebugBuild(false);
        AdSettings.setVisibleAnimation(false);
    }

    /**
     * Replaces any earlier listener. Null is allowed and stops the reports, because every caller
     * checks for it.
     */
    public void setLoadListener(LoadListener listener) {
        loadListener =listener;
    }

    public void destroyAds() {
        // Every Facebook ad is destroyed, loaded or not. AdMob objects are left as they are.
        if (facebookAd1 != null) facebookAd1.destroy();
        if (facebookAd2 != null) facebookAd2.destroy();
        if (facebookAd3 != null) facebookAd3.destroy();
        if (facebookAd4 != null) facebookAd4.destroy();
    }

    /**
     * Calls setupAds with the fixed placement and unit ids held in this class.
     */
    public void initAds(Context context) {
        setupAds(
                context,
                "YOUR_FACEBOOK_PLACEMENT_ID_1",
                "YOUR_FACEBOOK_PLACEMENT_ID_2",
                "YOUR_FACEBOOK_PLACEMENT_ID_3",
                "YOUR_FACEBOOK_PLACEMENT_ID_4",
                "YOUR_ADMOB_INTERSTITIAL_ID_1",
                "YOUR_ADMOB_INTERSTITIAL_ID_2",
                "YOUR_ADMOB_INTERSTITIAL_ID_3",
                "YOUR_ADMOB_INTERSTITIAL_ID_4"
        );
    }

    /**
     * Rebuilds all eight units with the given ids and starts the chain; a second call replaces the
     * unit objects. When AdIds.disableAds is set it returns before touching any field, so on a
     * first call every unit stays null and the load, show and destroy paths skip them.
     */
    public void setupAds(Context context,String fbId1,String fbId2,String fbId3,String fbId4,String admobId1,String admobId2,String admobId3,String admobId4)
    {
        if (AdIds.disableAds) return;
        
        // Clears a disable left from earlier, so the load that ends this method is not blocked.
        adLoadDisabled = false;

        facebookAd1 = new InterstitialAd(context, fbId1);
        facebookAd2 = new InterstitialAd(context, fbId2);
        facebookAd3 = new InterstitialAd(context, fbId3);
        facebookAd4 = new InterstitialAd(context, fbId4);

        adMobAd1 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd1.setAdUnitId(admobId1);
        adMobAd1.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A close restarts the chain from AdMob 1 rather than reloading only this unit, so
                // the next show again prefers the earliest unit.
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // First fallback step: AdMob 1 failed, so Facebook 1 is tried.
                reloadFacebook1();
            }
            @Override
            public void onAdLoaded() {
                // No further load is started on success, which ends this run of the chain.
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onAdOpened() {
                // The interval clock is stamped when the ad opens, not when show is called, so a
                // show that never opens leaves the old time in place.
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onAdLeftApplication() {
            }
        });

        facebookAd1.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }

            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Facebook 1 failed; the chain continues with AdMob 2.
                loadAdMob2();
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();

            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        adMobAd2 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd2.setAdUnitId(admobId2);
        adMobAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                reloadFacebook2();
            }
            @Override
            public void onAdLoaded() {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onAdLeftApplication() {
            }
        });
        facebookAd2.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Facebook 2 failed; AdMob 3 is next.
                loadAdMob3();
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();

            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        adMobAd3 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd3.setAdUnitId(admobId3);
        adMobAd3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                reloadFacebook3();
            }
            @Override
            public void onAdLoaded() {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onAdLeftApplication() {
            }
        });
        facebookAd3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdMob4();
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();

            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        adMobAd4 = new com.google.android.gms.ads.InterstitialAd(context);
        adMobAd4.setAdUnitId(admobId4);
        adMobAd4.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // AdMob 4 failed; Facebook 4 is the final step, and its error reports false.
                reloadFacebook4();
            }
            @Override
            public void onAdLoaded() {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onAdLeftApplication() {
            }
        });
        facebookAd4.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (loadListener != null) {
                    loadListener.onLoadResult(true);
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // End of the failure chain. Apart from a load stopped by setAdLoadDisabled, this is
                // the only place that reports false, after all eight units have failed in turn.
                if (loadListener != null) {
                    loadListener.onLoadResult(false);
                }
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                loadAdMob1();

            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Loading starts only after every listener is attached, so the first load's callbacks find
        // them all in place.
        loadAdMob1();
    }

    /**
     * Runs the callback at once when delayMillis is 0; otherwise shows a dialog that cannot be
     * cancelled, then runs it after delayMillis. With the default 1000 ms, a Facebook ad appears
     * about one second after showInterstitial returns.
     */
    private void showLoadingThen(Context context, ShowCallback callback) {
        if (delayMillis == 0) {
            callback.perform();
            return;
        }

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading ad...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // fallback: just show ad if dialog fails
            callback.perform();
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the callback runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failed dismiss is only logged, so the ad is still shown.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.perform();
            }
        }, delayMillis);
    }
    /**
     * Deferred show action run by showLoadingThen.
     */
    interface ShowCallback {
        void perform();
    }
    /**
     * listener must not be null, since each early exit calls it directly. The checks run in order:
     * any unit loaded, then the interval, then the first loaded unit in chain order.
     */
    public void showInterstitial(final Context context, final AdClosedListener listener) {
        if (!isAnyAdLoaded()) {
            listener.onAdClosed();
            // Nothing is ready, so the caller is released and a fresh chain starts unless ads are
            // disabled.
            if (!AdIds.disableAds) loadAdMob1();
            return;
        }

        long now = System.currentTimeMillis();
        // With the default 20000 ms and a last show at 100000: a call at 115000 gives 15000 and is
        // blocked, a call at 120000 gives exactly 20000 and is still blocked, and one at 120001
        // passes.
        if (now - lastShownTime <= minIntervalMillis) {
            listener.onAdClosed();
            return;
        }

        // Stored before showing, so the close or dismiss callback of whichever unit opens can
        // release this caller.
        closeListener = listener;

        if (adMobAd1 != null && adMobAd1.isLoaded()) {
            adMobAd1.show();
            return;
        }

        if (facebookAd1 != null && facebookAd1.isAdLoaded()) {
            showLoadingThen(context, new ShowCallback() {
                @Override
                public void perform() {
                    // A show that throws releases the caller here instead of leaving it waiting
                    // for a dismiss.
                    try {
                        facebookAd1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onAdClosed();
                    }
                }
            });
            return;
        }

        if (adMobAd2 != null && adMobAd2.isLoaded()) {
            adMobAd2.show();
            return;
        }

        if (facebookAd2 != null && facebookAd2.isAdLoaded()) {
            showLoadingThen(context, new ShowCallback() {
                @Override
                public void perform() {
                    try {
                        facebookAd2.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onAdClosed();
                    }
                }
            });
            return;
        }

        if (adMobAd3 != null && adMobAd3.isLoaded()) {
            adMobAd3.show();
            return;
        }

        if (facebookAd3 != null && facebookAd3.isAdLoaded()) {
            showLoadingThen(context, new ShowCallback() {
                @Override
                public void perform() {
                    try {
                        facebookAd3.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onAdClosed();
                    }
                }
            });
            return;
        }

        if (adMobAd4 != null && adMobAd4.isLoaded()) {
            adMobAd4.show();
            return;
        }

        if (facebookAd4 != null && facebookAd4.isAdLoaded()) {
            showLoadingThen(context, new ShowCallback() {
                @Override
                public void perform() {
                    try {
                        facebookAd4.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onAdClosed();
                    }
                }
            });
            return;
        }

        // Reached only if no unit reports loaded here although the first check found one; the
        // caller is released rather than left waiting.
        listener.onAdClosed();
    }

  


    /**
     * Called when the caller may go on: after an ad closes, when a Facebook show throws, or at
     * once when no ad is shown.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }
}
