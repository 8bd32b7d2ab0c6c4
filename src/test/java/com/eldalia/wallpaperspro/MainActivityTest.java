/*
 * Fetches page one of the WALLPAPERS set, passes it to MainActivity as the "firstPage" extra, and
 * builds the activity visible. It then expects three grid cells whose thumbnails load and three
 * views in the banner container.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class MainActivityTest extends AppTest {

    @Test
    public void showsTheFirstPageWithItsThumbnailsAndTheMainBanner() throws Exception {
        FlickrHelper.PHOTOSETID_SELECT = WALLPAPERS;
        ArrayList<ImageItem> firstPage = FlickrHelper.getLinkOfPage(1);
        Intent intent = new Intent(app, MainActivity.class).putExtra("firstPage", firstPage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        final GridView grid = (GridView) main.findViewById(R.id.layoutautomanager_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // The grid is laid out again on every poll because no real layout pass happens. The wait
        // lasts until all three cells exist and the third one has its image.
        idleUntil(() -> {
            grid.layout(0, 0, 1080, 1920);
            return grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null;
        });
        // The adapter is expected to carry the thumbnail URLs of the page that was passed in.
        assertEquals(firstPage.get(0).getUrlThumb(), ((ImageItem) grid.getAdapter().getItem(0)).getUrlThumb());
        // AdMob's view, the house banner and Facebook's view
        assertEquals(3, ((RelativeLayout) main.findViewById(R.id.layoutautomanager_banner)).getChildCount());
    }
}
