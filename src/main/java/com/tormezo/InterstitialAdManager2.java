/*
 * Manages one shared set of eight interstitial slots, four from Facebook Audience Network and four
 * from AdMob. They load one at a time as a fallback chain, and the first ready one is shown at
 * most once per interval. initAds builds every slot with its listeners but starts loading only
 * Facebook slot 1; each failed load moves on to the next slot: Facebook 1, AdMob 1, Facebook 2,
 * and so on up to AdMob 4. Any successful load reports to the AdReadyListener, and each display
 * stamps lastShownTime. Each close notifies the caller's AdClosedListener and restarts the chain
 * from Facebook slot 1. Until initAds has run, every slot is null and showInterstitial only calls
 * the caller's listener back.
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

public class InterstitialAdManager2 {
    /**
     * Created lazily by getInstance and reused afterwards, so every caller shares the same slots,
     * timing fields and listeners.
     */
    private static InterstitialAdManager2 instance = null;

    /**
     * Head of both the load chain and the show priority; reloading it is how every close and every
     * empty show restarts loading.
     */
    private InterstitialAd facebookAd1;

    private InterstitialAd facebookAd2;

    private InterstitialAd facebookAd3;

    private InterstitialAd facebookAd4;
    /**
     * Each AdMob slot is loaded only after the Facebook slot with the same number reports an
     * error, and a failed AdMob load moves on to the next Facebook slot.
     */
    private com.google.android.gms.ads.InterstitialAd admobAd1;

    private com.google.android.gms.ads.InterstitialAd admobAd2;
    private com.google.android.gms.ads.InterstitialAd admobAd3;

    private com.google.android.gms.ads.InterstitialAd admobAd4;



    /**
     * Starts at 0, so the first interval check passes once the clock is past minIntervalMillis; it
     * is then updated by every open/display callback or by setLastShownTime.
     */
    private long lastShownTime = 0;
    /**
     * Compared with a strict greater-than in showInterstitial, so a gap exactly equal to this
     * value is still too short.
     */
    private long minIntervalMillis = 20000; // default 20 secondi
    /**
     * Applies only to Facebook slots, which showWithProgress delays behind a dialog; AdMob slots
     * are shown without it.
     */
    private long loadingDelayMillis = 1000; // default: 1 secondo

    /**
     * Returns the single shared manager, creating it on the first call.
     */
    public static InterstitialAdManager2 getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager2();
        }
        return instance;
    }

    // reload admob
    private void reloadAdmobAd1() {
        // Skips a slot that was never created by initAds, and one that already has a request in
        // flight, so repeated fallbacks do not stack requests.
        if (admobAd1 != null && !admobAd1.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            admobAd1.loadAd(adRequest);
        }
    }

    private void reloadAdmobAd2() {
        if (admobAd2 != null && !admobAd2.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            admobAd2.loadAd(adRequest);
        }
    }

    private void reloadAdmobAd3() {
        if (admobAd3 != null && !admobAd3.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            admobAd3.loadAd(adRequest);
        }
    }

    private void reloadAdmobAd4() {
        if (admobAd4 != null && !admobAd4.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            admobAd4.loadAd(adRequest);
        }
    }

    private void reloadFacebookAd1() {
        // Only this reload checks the flag, so suppressing blocks restarts after a close or an
        // empty show, while the error-driven fallbacks to later slots still load.
        if (suppressReload) return;
        if (facebookAd1 != null)
            facebookAd1.loadAd();
    }
    private void reloadFacebookAd2() {
        // Reached only from the AdMob 1 failure callback as the next step of the chain;
        // suppressReload is not consulted here.
        if (facebookAd2 != null)
            facebookAd2.loadAd();
    }

    private void reloadFacebookAd3() {
        if (facebookAd3 != null)
            facebookAd3.loadAd();
    }

    private void reloadFacebookAd4() {
        if (facebookAd4 != null)
            facebookAd4.loadAd();
    }

    /**
     * Imposta l'intervallo minimo (in millisecondi) tra due visualizzazioni consecutive.
     */
    public void setMinIntervalMillis(long millis) {
        // With 0 or a negative value, any call made after the last display passes the interval
        // check in showInterstitial.
        this.minIntervalMillis = millis;
    }

    /**
     * Controlla se almeno uno degli annunci è già stato caricato e pronto, senza mostrarlo.
     */
    private boolean isAnyAdLoaded() {
        // Only answers whether a show can happen, so its order (AdMob before Facebook in each
        // pair) does not matter. With ads disabled it reports nothing loaded, which makes
        // showInterstitial call back at once.
        if (AdIds.disableAds) return false;
        // Verifica Admob Ad1
        if (admobAd1 != null && admobAd1.isLoaded()) return true;
        // Verifica Facebook Ad1
        if (facebookAd1 != null && facebookAd1.isAdLoaded()) return true;
        // Verifica Admob Ad2
        if (admobAd2 != null && admobAd2.isLoaded()) return true;
        // Verifica Facebook Ad2
        if (facebookAd2 != null && facebookAd2.isAdLoaded()) return true;
        // Verifica Admob Ad3
        if (admobAd3 != null && admobAd3.isLoaded()) return true;
        // Verifica Facebook Ad3
        if (facebookAd3 != null && facebookAd3.isAdLoaded()) return true;
        // Verifica Admob Ad4
        if (admobAd4 != null && admobAd4.isLoaded()) return true;
        // Verifica Facebook Ad4
        if (facebookAd4 != null && facebookAd4.isAdLoaded()) return true;
        return false;
    }

    public void setLastShownTime(long lastShownTime) {
        // Lets the caller seed the interval check, for example so that a display made elsewhere
        // also delays the next interstitial here.
        this.lastShownTime = lastShownTime;
    }


    /**
     * Notified from the onAdLoaded callback of all eight slots, so a caller hears about each
     * successful load in the chain, not only the first one.
     */
    AdReadyListener adReadyListener;

    public interface AdReadyListener {
        /**
         * Every call in this class passes true; load failures advance the chain instead of
         * reaching this listener.
         */
        void onAdReady(boolean adReady);
    }

    /**
     * Imposta un delay (in millisecondi) per mostrare una progress bar durante il caricamento dell’annuncio.
     */
    public void setLoadingDelayMillis(long delayMillis) {
        // A value of 0 makes showWithProgress run the show action immediately, with no dialog.
        this.loadingDelayMillis = delayMillis;
    }

    /**
     * Set by showInterstitial only when the interval check passes. Close callbacks from every slot
     * and the final AdMob 4 load failure all report to whichever listener was stored last.
     */
    private AdClosedListener closeListener;

    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * Touches only SDK-wide state, not this instance's slots. It initializes both SDKs and sets
     * global Audience Network options such as callback-mode integration errors, video autoplay on
     * and test mode off.
     */
    public void initSdks(Context context) {
// Inizializza Admob e Facebook
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        AudienceNetworkAds.initialize(context.getApplicationContext());
        AudienceNetworkAds.isInAdsProcess(context);
        AdSettings.addTestDevice("");
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdSettings.setVideoAutoplay(true);
        AdSettings.setTestMode(false);
        AdSettings.setDebugBuild(false);
        AdSettings.setVisibleAnimation(false);
    }

    public void setLoadListener(AdReadyListener listener) {
        this.adReadyListener = listener;
    }

    /**
     * Cleared again by every initAds call, so a fresh initialization always starts loading even
     * after suppression.
     */
    private boolean suppressReload = false;

    public void setSuppressReload(boolean suppress) {
        this.suppressReload = suppress;
    }

    /**
     * Destroys only the Facebook slots that currently hold a loaded ad; the field references stay
     * in place until initAds replaces them.
     */
    public void destroyFacebookAds() {
        if (facebookAd1 != null && facebookAd1.isAdLoaded()) {
            facebookAd1.destroy();
        }
        if (facebookAd2 != null && facebookAd2.isAdLoaded()) {
            facebookAd2.destroy();
        }
        if (facebookAd3 != null && facebookAd3.isAdLoaded()) {
            facebookAd3.destroy();
        }
        if (facebookAd4 != null && facebookAd4.isAdLoaded()) {
            facebookAd4.destroy();
        }
    }

    // Carica tutti gli annunci sequenzialmente
    public void loadAds(Context context) {


        // Builds the identifier set used by initAds for the four Facebook placements and the four
        // AdMob units.
        String fbPlacement1 = "YOUR_FB_PLACEMENT_ID_1";
        String admobAdUnit1 = "YOUR_ADMOB_AD_UNIT_ID_1";

        String fbPlacement2 = "YOUR_FB_PLACEMENT_ID_2";
        String admobAdUnit2 = "YOUR_ADMOB_AD_UNIT_ID_2";

        String fbPlacement3 = "YOUR_FB_PLACEMENT_ID_3";
        String admobAdUnit3 = "YOUR_ADMOB_AD_UNIT_ID_3";

        String fbPlacement4 = "YOUR_FB_PLACEMENT_ID_4";
        String admobAdUnit4 = "YOUR_ADMOB_AD_UNIT_ID_4";

        // Argument order matters: the four Facebook placements come first, then the four AdMob
        // units, matched by number into pairs.
        initAds(context, fbPlacement1, fbPlacement2, fbPlacement3, fbPlacement4, admobAdUnit1, admobAdUnit2, admobAdUnit3, admobAdUnit4);
    }

    public void initAds(Context context,
                        String fbPlacement1,
                        String fbPlacement2,
                        String fbPlacement3,
                        String fbPlacement4,
                        String admobAdUnit1,
                        String admobAdUnit2,
                        String admobAdUnit3,
                        String admobAdUnit4) {
        // With ads disabled nothing is created or loaded, and isAnyAdLoaded also reports false, so
        // showInterstitial simply calls back.
        if (AdIds.disableAds) return;
        // Reset here so that the reloadFacebookAd1 call at the end of this method is not blocked
        // by an earlier setSuppressReload(true).
        suppressReload = false;

        // All eight slots are recreated on each call, replacing the objects and listeners from any
        // previous initialization.
        facebookAd1 = new InterstitialAd(context, fbPlacement1);
        facebookAd2 = new InterstitialAd(context, fbPlacement2);
        facebookAd3 = new InterstitialAd(context, fbPlacement3);
        facebookAd4 = new InterstitialAd(context, fbPlacement4);


        admobAd1 = new com.google.android.gms.ads.InterstitialAd(context);
        admobAd1.setAdUnitId(admobAdUnit1);
        // Listener for the first AdMob slot: a load failure advances the chain to Facebook slot 2,
        // and a close restarts the chain from Facebook slot 1.
        admobAd1.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                reloadFacebookAd2();
            }

            @Override
            public void onAdOpened() {
                // Stamping the time on open, not on close, makes the interval run from when the ad
                // appeared.
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                // Closing any slot restarts the chain at Facebook slot 1, not at the slot that was
                // shown, so the highest-priority slot is retried first.
                reloadFacebookAd1();
            }

            @Override
            public void onAdLoaded() {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

        });
        // Listener for the first Facebook slot: an error falls back to AdMob slot 1, and a
        // dismissal notifies the caller and then reloads this same slot.
        facebookAd1.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // This is the step that makes AdMob slot 1 load only after Facebook slot 1 has
                // failed.
                reloadAdmobAd1();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }

        });

        // secondo gruppo
        admobAd2 = new com.google.android.gms.ads.InterstitialAd(context);
        admobAd2.setAdUnitId(admobAdUnit2);
        // Second pair: this AdMob slot's failure moves on to Facebook slot 3, and the Facebook
        // slot 2 listener below falls back to this one on error.
        admobAd2.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                reloadFacebookAd3();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onAdLoaded() {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

        });
        facebookAd2.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                reloadAdmobAd2();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
        });
        admobAd3 = new com.google.android.gms.ads.InterstitialAd(context);
        admobAd3.setAdUnitId(admobAdUnit3);
        // Third pair: this AdMob slot's failure moves on to Facebook slot 4, the last Facebook
        // step of the chain.
        admobAd3.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                reloadFacebookAd4();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onAdLoaded() {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

        });
        facebookAd3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                reloadAdmobAd3();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
        });
        /// quarta
        admobAd4 = new com.google.android.gms.ads.InterstitialAd(context);
        admobAd4.setAdUnitId(admobAdUnit4);
        // Last AdMob slot: there is no further slot to try, so its load failure is reported as a
        // close to the stored listener.
        admobAd4.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Ends the load chain; nothing reloads from here until a later close, an empty
                // showInterstitial or another initAds restarts it at Facebook slot 1.
                if (closeListener != null) closeListener.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onAdLoaded() {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

        });
        facebookAd4.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (closeListener != null) closeListener.onAdClosed();
                reloadFacebookAd1();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Final fallback from the last Facebook slot to the last AdMob slot.
                reloadAdmobAd4();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adReadyListener != null) adReadyListener.onAdReady(true);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                lastShownTime = System.currentTimeMillis();
            }
        });

        // Starts the chain; only Facebook slot 1 loads here, and the other seven load only through
        // the failure callbacks above.
        reloadFacebookAd1();
    }

    /**
     * Wraps a deferred show call so that showWithProgress can run it either immediately or after
     * the dialog delay.
     */
    interface ShowAction {
        void execute();
    }
    /**
     * Mostra un indicatore di caricamento e poi esegue l'azione di visualizzazione dell'annuncio.
     */
    private void showWithProgress(Context context, ShowAction action) {
        // The action runs exactly once on every path: immediately when there is no delay,
        // immediately if the dialog cannot be shown, or after the delay otherwise.
        if (loadingDelayMillis == 0) {
            // Se non c'è delay, mostra l'annuncio immediatamente
            action.execute();
        } else {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading ad...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                // Showing a dialog can throw, for example when the context cannot host a window;
                // the catch below then skips the delay and shows the ad directly.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // Se il dialog non può essere mostrato, esegui comunque l'azione
                action.execute();
                return;
            }
            // A Handler created without arguments uses the calling thread's Looper, so this method
            // must be called from a thread that has one, such as the main thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure to dismiss is only logged, so the ad is still shown.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    action.execute();
                }
            };
            // With the default 1000 ms, the dialog stays up for about one second, then it is
            // dismissed and the Facebook ad is shown.
            handler.postDelayed(runnable, loadingDelayMillis);
        }
    }

    // Mostra l'annuncio intersiziale se soddisfatta la condizione temporale.
// Se nessun annuncio è pronto o la condizione di intervallo non è soddisfatta, chiama immediatamente onAdClosed().
    public void showInterstitial(Context context, AdClosedListener listener) {
        // Either shows exactly one ad, whose close later reaches the listener through
        // closeListener, or calls the listener directly so the caller can always continue. Example
        // with the 20000 ms default: after a display at 100000 ms, a call at 115000 has a gap of
        // 15000 and calls back at once, while a call at 120001 has a gap of 20001 and shows an ad.
        if (isAnyAdLoaded()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShownTime > minIntervalMillis) {
                // Stored before showing because the close arrives later through the slot listeners
                // set up in initAds.
                closeListener = listener;
                // Priorità 1: Facebook Ad1
                if (facebookAd1 != null && facebookAd1.isAdLoaded()) {
                    // Facebook shows go through the delay dialog, and an exception from show is
                    // turned into an immediate close so the caller is not left waiting.
                    showWithProgress(context, new ShowAction() {
                        @Override
                        public void execute() {
                            try {
                                facebookAd1.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onAdClosed();
                            }
                        }
                    });
                }
                // Priorità 2: Admob Ad1
                else if (admobAd1 != null && admobAd1.isLoaded()) {
                    // AdMob slots are shown directly with no progress dialog and no exception
                    // handling.
                    admobAd1.show();
                }
                // Priorità 3: Facebook Ad2
                else if (facebookAd2 != null && facebookAd2.isAdLoaded()) {
                    showWithProgress(context, new ShowAction() {
                        @Override
                        public void execute() {
                            try {
                                facebookAd2.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onAdClosed();
                            }
                        }
                    });
                }
                // Priorità 4: Admob Ad2
                else if (admobAd2 != null && admobAd2.isLoaded()) {
                    admobAd2.show();
                }
                // Priorità 5: Facebook Ad3
                else if (facebookAd3 != null && facebookAd3.isAdLoaded()) {
                    showWithProgress(context, new ShowAction() {
                        @Override
                        public void execute() {
                            try {
                                facebookAd3.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onAdClosed();
                            }
                        }
                    });
                }
                // Priorità 6: Admob Ad3
                else if (admobAd3 != null && admobAd3.isLoaded()) {
                    admobAd3.show();
                }
                // Priorità 7: Facebook Ad4
                else if (facebookAd4 != null && facebookAd4.isAdLoaded()) {
                    showWithProgress(context, new ShowAction() {
                        @Override
                        public void execute() {

                            try {
                                facebookAd4.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onAdClosed();
                            }
                        }
                    });
                }
                // Priorità 8: Admob Ad4
                else if (admobAd4 != null && admobAd4.isLoaded()) {
                    admobAd4.show();
                }
                else {
                    // Se nessun annuncio è pronto, chiama subito il callback
                    listener.onAdClosed();
                }
            } else {
                // La condizione di intervallo temporale non è soddisfatta: chiama subito il callback
                listener.onAdClosed();
            }
        } else {
            // Nessun annuncio pronto: chiama subito il callback
            listener.onAdClosed();
            // Also restarts loading from Facebook slot 1 so that a later call may find an ad;
            // suppressReload can still block this restart.
            if (!AdIds.disableAds) reloadFacebookAd1();
        }
    }

}
