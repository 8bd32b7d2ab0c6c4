package com.eldalia.wallpaperspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its host would: launches SplashScreenActivity against the Flickr stand-in and
 * prints what it shows. Run by README's start command, not by the test command.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Flickr stand-in at " + System.getProperty("flickr.url"));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        StringBuilder buttons = new StringBuilder();
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == Button.VISIBLE) buttons.append(" [").append(button.getText()).append(']');
        }
        CharSequence title = shadowOf(dialog).getTitle();
        System.out.println("The splash shows: " + (title.length() > 0 ? title + " " : "")
                + shadowOf(dialog).getMessage() + buttons);
    }
}
