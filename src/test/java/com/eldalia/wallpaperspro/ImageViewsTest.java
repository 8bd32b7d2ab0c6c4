/*
 * Measures SquareImageView and ImageViewFavorite at an exact width of 300 with an unspecified
 * height. On the default configuration both are expected to be 400 tall, a 3:4 box, and under the
 * xlarge qualifier 300 tall, a square.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ImageViewsTest extends AppTest {

    private static int heightFor300(View view) {
        int exactly300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        // An unspecified height lets each view choose its own height from the width.
        view.measure(exactly300, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, view.getMeasuredWidth());
        return view.getMeasuredHeight();
    }

    @Test
    public void phonesGetAThreeByFourBox() {
        assertEquals(400, heightFor300(new SquareImageView(app)));
        assertEquals(400, heightFor300(new ImageViewFavorite(app)));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreensGetASquare() {
        assertEquals(300, heightFor300(new SquareImageView(app)));
        assertEquals(300, heightFor300(new ImageViewFavorite(app)));
    }
}
