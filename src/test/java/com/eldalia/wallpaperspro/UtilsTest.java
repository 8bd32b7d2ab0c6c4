/*
 * Checks two Utils helpers: the centre-crop scaling of returnBitmap, read from the drawing
 * Robolectric records, and the unit conversion of parseTypeTimeToTimer.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.eldalia.util.Utils;

import org.junit.Test;

public class UtilsTest extends AppTest {

    @Test
    public void returnBitmapCoversTheTargetCentred() {
        // The scale lets the shorter side fill the target: 200x100 needs 1.0 and overflows in
        // width, while 50x100 needs 2.0 and overflows in height, so only the overflowing axis is
        // shifted.
        Bitmap wide = Utils.returnBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, wide.getWidth());
        assertEquals(100, wide.getHeight());
        String drawn = shadowOf(wide).getDescription();
        assertTrue(drawn, drawn.contains("scale=1.0 1.0") && drawn.contains("translate -49.0 0.0"));

        Bitmap tall = Utils.returnBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888), 100, 100);
        drawn = shadowOf(tall).getDescription();
        assertTrue(drawn, drawn.contains("scale=2.0 2.0") && drawn.contains("translate 0.0 -49.0"));
    }

    @Test
    public void parseTypeTimeToTimerConvertsEachUnit() {
        assertEquals(2 * 60 * 1000L, Utils.parseTypeTimeToTimer(2, 0));
        // 50000 minutes is 3,000,000,000 ms, which is above Integer.MAX_VALUE, so the result must
        // be built as a long.
        assertEquals(50000 * 60 * 1000L, Utils.parseTypeTimeToTimer(50000, 0));
        assertEquals(2 * 60 * 60 * 1000L, Utils.parseTypeTimeToTimer(2, 1));
        assertEquals(2 * 24 * 60 * 60 * 1000L, Utils.parseTypeTimeToTimer(2, 2));
        assertEquals(0, Utils.parseTypeTimeToTimer(2, 3));
    }
}
