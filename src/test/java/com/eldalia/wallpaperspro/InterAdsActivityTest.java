/*
 * Opens InterAdsActivity with a "pos" extra that indexes FlickrHelper.arrayAdInterstitial. The
 * first test loads the HOUSE_ADS album and checks the shown text, the image height, the image
 * load, where the install button leads, and the fallback when nothing handles that link. The
 * second test fills the list by hand with items carrying only a rating and checks the badge for
 * each rating and the close button.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalia.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class InterAdsActivityTest extends AppTest {

    private InterAdsActivity open(int pos) {
        Intent intent = new Intent(app, InterAdsActivity.class).putExtra("pos", pos);
        return Robolectric.buildActivity(InterAdsActivity.class, intent).setup().get();
    }

    private static String text(InterAdsActivity ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHouseAdAndInstallOpensTheStore() throws Exception {
        // The expected image height of 438 depends on this screen width, so it must be set before
        // the activity is built.
        Utils.WIDTH_SCREEN = 720;
        FlickrHelper.ALBUMIDINTER = HOUSE_ADS;
        FlickrHelper.getAdInterstitial();
        // The album order is not fixed, so the index of "Night City" is looked up.
        int pos = FlickrHelper.arrayAdInterstitial.get(0).getTitle().equals("Night City") ? 0 : 1;
        final InterAdsActivity ad = open(pos);
        assertEquals("Night City", text(ad, R.id.layout_interstitial_title));
        assertEquals("City lights at night", text(ad, R.id.layout_interstitial_des));
        assertEquals("50000+", text(ad, R.id.layout_interstitial_download));
        assertEquals(438, ad.findViewById(R.id.layout_interstitial_img).getLayoutParams().height);
        // The image arrives asynchronously, so the test waits until the view has a drawable.
        idleUntil(() -> ((ImageView) ad.findViewById(R.id.layout_interstitial_img)).getDrawable() != null);

        ad.findViewById(R.id.layout_interstitial_btninstall).performClick();
        // Install opens the store's market link and finishes the activity.
        assertEquals("market://details?id=com.example.nightcity", shadowOf(ad).getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());

        // no app takes market: links, a browser takes the https one
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.nightcity"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // A fresh activity is opened because the first one has already finished.
        InterAdsActivity second = open(pos);
        second.findViewById(R.id.layout_interstitial_btninstall).performClick();
        assertEquals(web.getDataString(), shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachRatingHasItsBadgeAndCloseCloses() {
        FlickrHelper.arrayAdInterstitial = new ArrayList<>();
        for (String rate : new String[]{"8", "9", "10", "7"}) {
            InterAdItem item = new InterAdItem();
            item.setRateAd(rate);
            FlickrHelper.arrayAdInterstitial.add(item);
        }
        // Ratings "8", "9" and "10" at positions 0 to 2 map to these three badges in order; "7" at
        // position 3 gets no background.
        int[] badges = {R.drawable.rate__, R.drawable.rate_, R.drawable.rates};
        for (int pos = 0; pos < 4; pos++) {
            InterAdsActivity ad = open(pos);
            ImageView badge = (ImageView) ad.findViewById(R.id.layout_interstitial_imgrate);
            if (pos < 3) {
                assertEquals(badges[pos], shadowOf(badge.getBackground()).getCreatedFromResId());
            } else {
                assertNull(badge.getBackground());
                // Close is exercised only on the last activity, which must finish.
                ad.findViewById(R.id.layout_interstitial_btnclose).performClick();
                assertTrue(ad.isFinishing());
            }
        }
    }
}
