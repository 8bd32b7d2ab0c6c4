/*
 * Opens ViewImageFavoriteActivity with the second photo of the WALLPAPERS set's first page and
 * waits for its image view to get a drawable; the test makes no other assertion.
 */
package com.eldalia.wallpaperspro;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewImageFavoriteActivityTest extends AppTest {

    @Test
    public void showsTheItemsDetailImage() throws Exception {
        FlickrHelper.PHOTOSETID_SELECT = WALLPAPERS;
        Intent intent = new Intent(app, ViewImageFavoriteActivity.class)
                .putExtra("imageItem", FlickrHelper.getLinkOfPage(1).get(1));
        final ViewImageFavoriteActivity page = Robolectric.buildActivity(ViewImageFavoriteActivity.class, intent).setup().get();
        idleUntil(() -> ((ImageView) page.findViewById(R.id.imageView)).getDrawable() != null);
    }
}
