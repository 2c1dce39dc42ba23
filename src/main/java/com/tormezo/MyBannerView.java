/*
 * Shows a banner ad inside a FrameLayout, trying Facebook first and loading AdMob only when
 * Facebook reports an error. A shimmer placeholder fills the space until an AdMob banner arrives.
 * All setup runs once from the constructors, and the size attribute picks the matching banner
 * height for both networks.
 */
package com.tormezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class MyBannerView extends FrameLayout {
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout adsContainer;
    /**
     * A value of 50 picks the 50-high Facebook banner and AdMob BANNER; any other value, such as
     * 90, picks the 90-high Facebook banner and AdMob LARGE_BANNER.
     */
    private int bannerSize = 50;

    public MyBannerView(Context context) {
        super(context);
        init(null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Returns before inflating anything, so shimmerLayout and adsContainer stay null while ads
        // are disabled.
        if (AdIds.disableAds) {
            this.setVisibility(GONE);
            return;
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MyBannerView,
                    0, 0);
            try {
                bannerSize = typedArray.getInteger(R.styleable.MyBannerView_my_banner_size, 50);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // throws.
                typedArray.recycle();
            }

        }
        inflate(getContext(), R.layout.layout_my_banner, this);
        shimmerLayout = findViewById(R.id.shimmer);
        adsContainer = findViewById(R.id.adsContent);

        AdSettings.addTestDevice("");
        // The Facebook view is created here but added to the container only after it has loaded.
        AdView facebookAd = new AdView(getContext(), AdIds.FB_BANNER_PLACEMENT, bannerSize == 50 ? AdSize.BANNER_HEIGHT_50 : AdSize.BANNER_HEIGHT_90);

        com.google.android.gms.ads.AdView admobAd = new com.google.android.gms.ads.AdView(getContext());
        admobAd.setAdSize(bannerSize == 50 ? com.google.android.gms.ads.AdSize.BANNER : com.google.android.gms.ads.AdSize.LARGE_BANNER);
        admobAd.setAdUnitId(AdIds.ADMOB_BANNER_UNIT);

        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                shimmerLayout.setVisibility(INVISIBLE);

                // Removing the view first lets onAdLoaded run again, as on a refresh, because
                // addView throws for a view that already has a parent.
                adsContainer.removeView(admobAd);
                adsContainer.addView(admobAd);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The whole banner collapses and nothing is retried, since AdMob is the last
                // fallback.
                MyBannerView.this.setVisibility(GONE);
            }
        });

        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the AdMob banner when the Facebook banner fails
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdIds.TEST_DEVICE_ID).build();
                admobAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                adsContainer.addView(facebookAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        facebookAd.loadAd();

    }

}
