package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldalia.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class AdHelperTest extends AppTest {

    @Before
    public void houseAds() {
        Utils.HEIGHT_BANNER = 150;
        FlickrHelper.PHOTOSETID_SELECT = HOUSE_ADS;
        InterAdItem banner = new InterAdItem();
        banner.setLink(FlickrHelper.getLinkOfPage(1).get(0).getUrl());
        banner.setPackage("com.example.house");
        FlickrHelper.listBanner = new ArrayList<>();
        FlickrHelper.listBanner.add(banner);
        FlickrHelper.isAds = true;
    }

    @After
    public void noHouseAds() {
        FlickrHelper.isAds = false;
        FlickrHelper.listBanner = null;
        FlickrHelper.ADMOBFIRST = true;
    }

    /** Waits for the house banner (the second view AdHelper puts in the banner layout) to show its image. */
    private static ImageView houseBanner(final RelativeLayout layout) throws Exception {
        idleUntil(() -> layout.getChildAt(1).getVisibility() == View.VISIBLE
                && ((ImageView) layout.getChildAt(1)).getDrawable() != null);
        assertEquals(View.GONE, layout.getChildAt(0).getVisibility());
        assertEquals(View.GONE, layout.getChildAt(2).getVisibility());
        return (ImageView) layout.getChildAt(1);
    }

    @Test
    public void whenAdMobAndFacebookHaveNoAdTheHouseBannerShowsInEitherOrder() throws Exception {
        for (boolean admobFirst : new boolean[]{true, false}) {
            FlickrHelper.ADMOBFIRST = admobFirst;
            Activity screen = Robolectric.buildActivity(DownloadedActivitiy.class).setup().get();
            houseBanner((RelativeLayout) screen.findViewById(R.id.layoutautomanager_banner)).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals("market://details?id=com.example.house", store.getDataString());
        }
    }

    @Test
    public void theConsentChoiceIsStoredAndTheBannerRequested() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(screen);
        screen.setContentView(layout);
        AdHelper ads = new AdHelper(screen);
        ads.setupAdBanner(layout, true);
        ConsentAppSharedPreference.setAllowConsent(screen, true);

        // the stand-in's user is in the EEA or of unknown place and closes the form without a choice
        ads.LoadConsentForm();
        ads.ShowConsentForm();
        houseBanner(layout);
        assertFalse(ConsentAppSharedPreference.getAllowConsent(screen));
    }

    @Test
    public void interstitialAndRewardedVideoHaveNoAdFromTheStandIns() throws Exception {
        for (boolean admobFirst : new boolean[]{true, false}) {
            FlickrHelper.ADMOBFIRST = admobFirst;
            AdHelper ads = new AdHelper(Robolectric.buildActivity(Activity.class).setup().get());
            ads.setupInterstitial();
            ads.loadInterstitial();
            ads.setupRewardedVideoAd();
            ads.loadRewardedVideoAd();
            idleUntil(() -> true);
            assertFalse(ads.checkLoaded());
            assertFalse(ads.isLoadedRewardVideo());
            ads.showInterstitial();
            ads.viewRewardedVideo();
            ads.destroy();
        }
    }
}
