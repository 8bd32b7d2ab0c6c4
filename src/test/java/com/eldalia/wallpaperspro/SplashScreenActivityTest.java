/*
 * Runs SplashScreenActivity under Robolectric through its dialogs: no network, repeated failures
 * to reach the server, and a server version newer than the app's. Each test reads the dialog
 * Robolectric last recorded. nextDialog waits for a dialog other than the previous one, and click
 * drains the main looper so a button's effects land before the asserts. The version test writes
 * the shared FlickrHelper statics and puts VERSIONAPP back afterwards.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenActivityTest extends AppTest {

    /**
     * Compares by identity because a retry builds a new dialog; without the inequality the loop
     * would read the one it just clicked. Passing null accepts whatever dialog comes first.
     */
    private static AlertDialog nextDialog(final AlertDialog previous) throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != previous && ShadowAlertDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutNetworkTheDialogsOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are TYPE_MOBILE and TYPE_WIFI, so clearing both leaves the activity no
        // network info to find.
        shadowOf(cm).setNetworkInfo(0, null);
        shadowOf(cm).setNetworkInfo(1, null);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No network connection.", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void theSixthFailedLoadOffersTheDownloadedWallpapers() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = null;
        // Each of the first five failures offers Try Again, and pressing it starts another
        // attempt; the sixth failure shows a different dialog.
        for (int failure = 1; failure <= 5; failure++) {
            dialog = nextDialog(dialog);
            assertEquals("Unable to connect to the server.", shadowOf(dialog).getMessage().toString());
            assertEquals("Try Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        dialog = nextDialog(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("It seems impossible to connect"));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DownloadedActivitiy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("offline", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerServerVersionAsksForTheUpdate() {
        // Built without setup(), so no lifecycle runs and onPostExecute is called by hand.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        FlickrHelper.VERSIONAPP = 10;
        FlickrHelper.PACK = "com.eldalia.wallpaperspro";
        try {
            splash.new getPage().onPostExecute(true);
        } finally {
            FlickrHelper.VERSIONAPP = 0;
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New Version", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.eldalia.wallpaperspro",
                shadowOf(splash).getNextStartedActivity().getDataString());

        splash.new getPage().onPostExecute(true);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
