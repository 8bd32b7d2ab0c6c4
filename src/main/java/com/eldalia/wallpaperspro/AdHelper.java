/*
 * Manages the banner, interstitial and rewarded video ads of one screen, switching between the
 * AdMob and Facebook ad SDKs and a set of campaign images, and collects the user's ad consent.
 * FlickrHelper.ADMOBFIRST decides which network is tried first. For banners and interstitials, a
 * failure on the first network triggers a load from the second. When both banner networks fail and
 * FlickrHelper.isAds is set, the banner slot falls back to rotating campaign images. Every AdMob
 * request comes from createAdRequest, which reads the consent flag that the consent form saved.
 * Callers run setIsFavorite (if used) and setupAdBanner before showBanner, run setupInterstitial
 * before the other interstitial methods, and forward resume, pause and destroy from their
 * lifecycle.
 */
package com.eldalia.wallpaperspro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class AdHelper {
    /**
     * AdMob unit suffixes for rewarded video, interstitial and the three banners. Each is appended
     * to the string FlickrHelper.Decode returns when a unit ID is set. Because they are mutable
     * statics, values assigned elsewhere must be in place before the matching setup or load method
     * runs.
     */
    public static String REWARDED_VIDEO = "";
    public static String A_INTE = "";
    public static String B_MAIN = "";
    public static String B_DETAIL = "";
    public static String B_FAVORITE = "";
    /**
     * Facebook placement values. Each is passed through FlickrHelper.Decode when the Facebook
     * banner or interstitial is constructed.
     */
    public static final String fanInter = "";
    public static final String fanMain = "";
    public static final String fanDetail = "";
    public static final String fanFavorite = "";
    private Context mContext;
    /**
     * Set by setOnBackPress and never cleared in this class. Once true, closing an interstitial of
     * either network no longer preloads the next one.
     */
    private boolean onBackPress = false;
    /**
     * When true, showBanner and loadInterstitial do nothing. loadRewardedVideoAd does not check
     * it.
     */
    private boolean DEBUG = false;
    private AdView adViewFaceBook;
    private com.google.android.gms.ads.AdView mAdViewAdMob;
    private InterstitialAd mInterstitialAdAdmob;
    private RewardedVideoAd mRewardedVideoAd;
    private com.facebook.ads.InterstitialAd mInterstitialAdFacebook;
    /**
     * Read only inside setupAdBanner, so setIsFavorite must be called before that method to switch
     * to the favorite unit IDs.
     */
    private boolean isFavorite = false;
    private ImageView imageView;
    /**
     * Created by campaignAds. The banner callbacks remove any pending runRequestAds before
     * switching views, so a network ad that loads stops the image rotation from re-showing the
     * campaign image over it.
     */
    private Handler handler;
    private Runnable runRequestAds;
    /**
     * Index into FlickrHelper.listBanner of the campaign entry on screen. The click listener reads
     * it to build the store link. It stays 0 until the rotation first runs, which is also when the
     * image first becomes visible.
     */
    private int CurrentAd = 0;

    public AdHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds the AdMob and Facebook banner views plus a campaign ImageView, adds all three hidden
     * to relativeLayout, and wires the waterfall listeners. isMain picks the main or detail unit
     * IDs, but isFavorite, when set, overrides it. No request is made here; showBanner starts
     * loading.
     */
    public void setupAdBanner(RelativeLayout relativeLayout, boolean isMain) {
        /*
         * Setup ADMOB
         */
        mAdViewAdMob = new com.google.android.gms.ads.AdView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mAdViewAdMob.setLayoutParams(layoutParams);
        if (isFavorite) {
            mAdViewAdMob.setAdSize(AdSize.SMART_BANNER);
            mAdViewAdMob.setAdUnitId(FlickrHelper.Decode("") + B_FAVORITE);
            adViewFaceBook = new AdView(mContext, FlickrHelper.Decode(fanFavorite), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            mAdViewAdMob.setAdSize(AdSize.SMART_BANNER);
            mAdViewAdMob.setAdUnitId(FlickrHelper.Decode("") + (isMain ? B_MAIN : B_DETAIL));
            adViewFaceBook = new AdView(mContext, FlickrHelper.Decode(isMain ? fanMain : fanDetail), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        /*
         * Setup Image campaign
         */
        imageView = new ImageView(mContext);
        // Full width at the fixed height Utils.HEIGHT_BANNER; Picasso's fit() scales each campaign
        // picture into these bounds.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.HEIGHT_BANNER);
        imageView.setLayoutParams(params);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the advertised app's store page through the market: scheme. If no
                // installed app handles it, ActivityNotFoundException is thrown and the web store
                // page opens instead.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FlickrHelper.listBanner.get(CurrentAd).getPackage())));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FlickrHelper.listBanner.get(CurrentAd).getPackage())));
                }
            }
        });
        // All three views share the container and start GONE. The callbacks below make one of them
        // visible at a time, so a single ad occupies the slot.
        relativeLayout.addView(mAdViewAdMob);
        relativeLayout.addView(imageView);
        relativeLayout.addView(adViewFaceBook);
        imageView.setVisibility(View.GONE);
        mAdViewAdMob.setVisibility(View.GONE);
        adViewFaceBook.setVisibility(View.GONE);
        // AdMob-first waterfall. An AdMob failure loads the Facebook banner. A Facebook failure
        // starts the campaign rotation when FlickrHelper.isAds is set, and otherwise leaves the
        // slot empty.
        if (FlickrHelper.ADMOBFIRST) {
            mAdViewAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Cancels a pending campaign run, because that runnable would set the image
                    // visible again on top of this ad.
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.GONE);
                    // Second step of the waterfall; the Facebook listener set just below handles
                    // the result.
                    adViewFaceBook.loadAd();
                }
            });
            adViewFaceBook.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (FlickrHelper.isAds) {
                        if (handler != null && runRequestAds != null)
                            handler.removeCallbacks(runRequestAds);

                        adViewFaceBook.setVisibility(View.GONE);
                        mAdViewAdMob.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        // Third step: rotates images from FlickrHelper.listBanner. If that list is
                        // null or empty, the slot stays hidden.
                        campaignAds(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                        mAdViewAdMob.setVisibility(View.GONE);
                        adViewFaceBook.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.VISIBLE);
                    mAdViewAdMob.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            // Facebook-first waterfall, mirroring the branch above. A Facebook error requests an
            // AdMob banner, and an AdMob failure falls back to the campaign images when
            // FlickrHelper.isAds is set.
            adViewFaceBook.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.GONE);
                    // The AdMob view stays hidden here; the AdMob listener set below makes it
                    // visible only when it reports a load.
                    mAdViewAdMob.loadAd(createAdRequest());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.VISIBLE);
                    mAdViewAdMob.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            mAdViewAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (handler != null && runRequestAds != null)
                        handler.removeCallbacks(runRequestAds);
                    imageView.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (FlickrHelper.isAds) {
                        if (handler != null && runRequestAds != null)
                            handler.removeCallbacks(runRequestAds);

                        adViewFaceBook.setVisibility(View.GONE);
                        mAdViewAdMob.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        campaignAds(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                        mAdViewAdMob.setVisibility(View.GONE);
                        adViewFaceBook.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Schedules the campaign image rotation. The first run comes after 50 ms; after that, every
     * 30000 ms one entry of FlickrHelper.listBanner is picked and its link is loaded into img
     * through Picasso. A new Handler is created on each call, which requires the calling thread to
     * have a Looper.
     */
    private void campaignAds(final ImageView img) {

        if (FlickrHelper.listBanner != null) {
            if (FlickrHelper.listBanner.size() > 0) {

                handler = new Handler();
                runRequestAds = new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        // Utils.randInt is called with bounds 0 and size-1 on each cycle, so the
                        // same entry can repeat. The list size is re-read on every run, so the
                        // index follows the list's current length.
                        CurrentAd = Utils.randInt(0, FlickrHelper.listBanner.size() - 1);
                        // A null entry skips only the image load for this cycle. The view stays
                        // visible and the next run is still scheduled.
                        if (FlickrHelper.listBanner.get(CurrentAd) != null) {
                            Picasso.with(mContext)
                                    .load(FlickrHelper.listBanner.get(CurrentAd).getLink())
                                    .fit()
                                    .into(img);
                        }
                        // Reposting itself makes the loop. It ends only when a banner callback or
                        // destroy removes runRequestAds.
                        handler.postDelayed(runRequestAds, 30000);
                    }
                };
                // The short first delay shows an image almost at once; later swaps wait the full
                // 30 seconds.
                handler.postDelayed(runRequestAds, 50);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the banner waterfall at the network chosen by FlickrHelper.ADMOBFIRST, gated by DEBUG
     * and FlickrHelper.SHOW. setupAdBanner must have run first or the view fields are null.
     * Closing the consent form also calls this method, so it can run more than once on a screen.
     */
    public void showBanner() {
        if (!DEBUG) {
            if (FlickrHelper.SHOW) {
                if (FlickrHelper.ADMOBFIRST) {
                    mAdViewAdMob.loadAd(createAdRequest());
                } else {
                    adViewFaceBook.loadAd();
                }
            }
        }
    }

    /**
     * Gets the SDK's rewarded video instance for mContext. loadRewardedVideoAd dereferences it
     * without checking, while the other rewarded methods tolerate null.
     */
    public void setupRewardedVideoAd() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
    }

    public RewardedVideoAd getRewardVideo() {
        return mRewardedVideoAd;
    }

    public void loadRewardedVideoAd() {
        // Loads only when FlickrHelper.SHOW is set, using a request that follows the stored
        // consent choice.
        if (FlickrHelper.SHOW)
            mRewardedVideoAd.loadAd(FlickrHelper.Decode("") + REWARDED_VIDEO, createAdRequest());
    }

    /**
     * Returns false both before setupRewardedVideoAd and while the ad is still loading.
     */
    public boolean isLoadedRewardVideo() {
        if (mRewardedVideoAd != null) {
            return mRewardedVideoAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Shows only an ad that is already loaded and otherwise does nothing, so callers check
     * isLoadedRewardVideo first to know whether anything will appear.
     */
    public void viewRewardedVideo() {
        if (mRewardedVideoAd != null) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
    }

    /*
     * ADS FULLSCREEN
     */

    public void setupInterstitial() {
        // Both interstitials are created in either branch; the branch only decides which failure
        // reloads which network. With AdMob first, an AdMob failure loads Facebook and a Facebook
        // error ends the chain. Otherwise, a Facebook error loads AdMob and an AdMob failure ends
        // it.
        if (FlickrHelper.ADMOBFIRST) {
            mInterstitialAdAdmob = new InterstitialAd(mContext);
            mInterstitialAdAdmob.setAdUnitId(FlickrHelper.Decode("") + A_INTE);

            mInterstitialAdFacebook = new com.facebook.ads.InterstitialAd(mContext, FlickrHelper.Decode(fanInter));
            mInterstitialAdAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }


                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mInterstitialAdFacebook.loadAd();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // After a close, the next ad of the same network is preloaded unless
                    // setOnBackPress has been called.
                    if (!onBackPress) {
                        mInterstitialAdAdmob.loadAd(createAdRequest());
                    }
                }
            });

            mInterstitialAdFacebook.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (!onBackPress) {
                        mInterstitialAdFacebook.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            mInterstitialAdAdmob = new InterstitialAd(mContext);
            mInterstitialAdAdmob.setAdUnitId(FlickrHelper.Decode("") + A_INTE);

            mInterstitialAdFacebook = new com.facebook.ads.InterstitialAd(mContext, FlickrHelper.Decode(fanInter));
            mInterstitialAdAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }


                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (!onBackPress) {
                        mInterstitialAdAdmob.loadAd(createAdRequest());
                    }
                }
            });

            mInterstitialAdFacebook.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (!onBackPress) {
                        mInterstitialAdFacebook.loadAd();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fallback for the Facebook-first order; the AdMob listener above reloads only
                    // after a close, not after a failure.
                    mInterstitialAdAdmob.loadAd(createAdRequest());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    /**
     * Requests only the first network of the interstitial waterfall; the listeners from
     * setupInterstitial bring in the second network on failure.
     */
    public void loadInterstitial() {
        if (!DEBUG) {
            if (FlickrHelper.SHOW) {
                if (FlickrHelper.ADMOBFIRST) {
                    mInterstitialAdAdmob.loadAd(createAdRequest());
                } else {
                    mInterstitialAdFacebook.loadAd();
                }
            }
        }
    }

    /**
     * True when either interstitial is ready, checking AdMob first. setupInterstitial must have
     * run first.
     */
    public boolean checkLoaded() {
        if (mInterstitialAdAdmob.isLoaded()) {
            return true;
        } else if (mInterstitialAdFacebook != null) {
            if (mInterstitialAdFacebook.isAdLoaded()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same order as checkLoaded, so a true result there means one of the two ads shows
     * here; when neither is loaded, the call does nothing.
     */
    public void showInterstitial() {
        if (mInterstitialAdAdmob.isLoaded()) {
            mInterstitialAdAdmob.show();
        } else if (mInterstitialAdFacebook != null) {
            if (mInterstitialAdFacebook.isAdLoaded()) {
                mInterstitialAdFacebook.show();
            }
        }
    }


    public void setOnBackPress() {
        this.onBackPress = true;
    }

    /*
     * ADS CORE
     */
    public void resume() {
        // Only the AdMob banner and the rewarded video follow pause and resume; the Facebook ads
        // are touched only by destroy.
        if (mAdViewAdMob != null)
            mAdViewAdMob.resume();
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.resume(mContext);
    }

    public void pause() {
        if (mAdViewAdMob != null)
            mAdViewAdMob.pause();
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.pause(mContext);
    }

    /**
     * Releases each ad object that exists and stops the campaign rotation, so no scheduled run
     * touches the views after the screen is gone.
     */
    public void destroy() {
        if (mInterstitialAdFacebook != null)
            mInterstitialAdFacebook.destroy();
        if (adViewFaceBook != null)
            adViewFaceBook.destroy();
        if (mAdViewAdMob != null)
            mAdViewAdMob.destroy();
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy(mContext);
        if (handler != null && runRequestAds != null)
            handler.removeCallbacks(runRequestAds);
    }

    /*
     * MANAGE CONSENT
     */
    private ConsentForm form;

    public boolean checkLocationEEA(Context context) {
        //check location in eea
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Builds the consent form with personalized and non-personalized options and starts loading
     * it. ShowConsentForm relies on form, which is null until this method has run. When the user
     * closes the form, the choice is saved through ConsentAppSharedPreference and the banner is
     * requested again.
     */
    public void LoadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(mContext, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Maps each outcome to the flag that createAdRequest reads. PERSONALIZED
                        // stores true and NON_PERSONALIZED stores false. UNKNOWN stores false
                        // inside the EEA or for an unknown location, and true elsewhere. For
                        // example, UNKNOWN for a user outside the EEA stores true, so the next
                        // banner request is personalized.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                ConsentAppSharedPreference.setAllowConsent(mContext, true);
                                showBanner();
                                break;
                            case NON_PERSONALIZED:
                                ConsentAppSharedPreference.setAllowConsent(mContext, false);
                                showBanner();
                                break;
                            case UNKNOWN:
                                if (ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown()) {
                                    ConsentAppSharedPreference.setAllowConsent(mContext, false);
                                    showBanner();
                                } else {
                                    ConsentAppSharedPreference.setAllowConsent(mContext, true);
                                    showBanner();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    public void ShowConsentForm() {
        form.show();
    }

    /*
     * CREATE REQUEST AD
     */
    private AdRequest createAdRequest() {
        AdRequest adRequest;
        // The stored flag is read on every call, so a choice saved by the consent form applies to
        // the next request with no rebuild of the ad objects.
        if (!ConsentAppSharedPreference.getAllowConsent(mContext)) {
            adRequest = requestAdNonPersonalized();
        } else {
            adRequest = requestAdPersonalized();
        }
        return adRequest;
    }

    private AdRequest requestAdPersonalized() {
        return new AdRequest.Builder().addTestDevice("").build();
    }

    private AdRequest requestAdNonPersonalized() {
        // The non-personalized request differs only by this extras bundle passed to the AdMob
        // adapter; both builders add the same test device entry.
        Bundle extras = new Bundle();
        extras.putString("", "1");
        return new AdRequest.Builder()
                .addTestDevice("")
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
