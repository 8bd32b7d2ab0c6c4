/*
 * Exercises FlickrHelper's static fetchers against a server whose base URL comes from the
 * flickr.url system property, using the WALLPAPERS and HOUSE_ADS set ids from AppTest.
 * FlickrHelper keeps its inputs and results in static fields, so restore() puts PER_PAGE back to
 * 30 and listInter back to null after every test, keeping the tests from depending on their order.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class FlickrHelperTest extends AppTest {

    @After
    public void restore() {
        FlickrHelper.PER_PAGE = 30;
        FlickrHelper.listInter = null;
    }

    @Test
    public void getLinkOfPageReadsOnePageOfTheSelectedSet() {
        FlickrHelper.PHOTOSETID_SELECT = WALLPAPERS;
        // At 2 per page, a first page of 2 items and a second page of 1 show that the set holds
        // three photos.
        FlickrHelper.PER_PAGE = 2;
        ArrayList<ImageItem> first = FlickrHelper.getLinkOfPage(1);
        ArrayList<ImageItem> second = FlickrHelper.getLinkOfPage(2);
        assertEquals(2, first.size());
        assertEquals(1, second.size());

        ImageItem item = second.get(0);
        // Every photo URL is expected to sit under the "/0001/" path of the configured server.
        String server = System.getProperty("flickr.url") + "/0001/";
        assertTrue(item.getUrl(), item.getUrl().startsWith(server) && item.getUrl().endsWith("_o.png"));
        assertTrue(item.getUrlThumb(), item.getUrlThumb().startsWith(server) && item.getUrlThumb().endsWith("_z.jpg"));
        assertTrue(item.getUrlDetail(), item.getUrlDetail().endsWith("_b.jpg"));
        assertEquals(90, item.getWidth());
        assertEquals(160, item.getHeight());
        assertEquals(".png", item.getTypeImage());
        // The generated name is twelve lowercase hex digits followed by the same extension that
        // getTypeImage returns.
        assertTrue(item.getName(), item.getName().matches("[0-9a-f]{12}\\.png"));
    }

    @Test
    public void getLinkOfPageOfAnUnknownSetIsEmpty() {
        FlickrHelper.PHOTOSETID_SELECT = "72157699999999999";
        // An unknown set yields an empty list rather than null, so callers can read size()
        // directly.
        assertEquals(0, FlickrHelper.getLinkOfPage(1).size());
    }

    @Test
    public void getAdInterstitialSplitsTheTitles() {
        FlickrHelper.ALBUMIDINTER = HOUSE_ADS;
        FlickrHelper.getAdInterstitial();
        assertEquals(2, FlickrHelper.arrayAdInterstitial.size());
        InterAdItem sky = FlickrHelper.arrayAdInterstitial.get(0);
        // The order of the two ads is not fixed, so the test picks the one titled "Sky Walls"
        // whichever index it lands at.
        if (!sky.getTitle().equals("Sky Walls")) sky = FlickrHelper.arrayAdInterstitial.get(1);
        assertEquals("com.example.skywalls", sky.getPackage());
        assertEquals("Fresh skies every day", sky.getDescription());
        assertEquals("1000000+", sky.getDownloadAd());
        // The rating arrives as text and is read back as the int 9.
        assertEquals(9, sky.getRateAd());
        assertTrue(sky.getLink().endsWith("_o.png"));

        FlickrHelper.ALBUMIDINTER = "short";
        FlickrHelper.getAdInterstitial();
        // After an album id that yields no ads, the list field is expected to be null rather than
        // empty.
        assertNull(FlickrHelper.arrayAdInterstitial);
    }

    @Test
    public void getCategoriesFindsNoCategoryWithoutTheHiddenConfigSet() {
        assertEquals(0, FlickrHelper.getCategories().size());
        // The call also fills the static listCategory, which is expected to be empty too.
        assertEquals(0, FlickrHelper.listCategory.size());
    }

    @Test
    public void moreAppListLeavesOutInstalledApps() {
        // With listInter null, as restore leaves it, the result is an empty list.
        assertEquals(0, FlickrHelper.MoreAppList(app).size());

        InterAdItem installed = new InterAdItem();
        installed.setPackage("com.example.installed");
        InterAdItem other = new InterAdItem();
        other.setPackage("com.example.other");
        FlickrHelper.listInter = new ArrayList<>(Arrays.asList(installed, other));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Registering the package with the shadow PackageManager counts as installed, so only the
        // other item remains.
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals(Arrays.asList(other), FlickrHelper.MoreAppList(app));
    }
}
