package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalia.util.Utils;

import org.junit.Test;

public class ThreeAppTest extends AppTest {

    @Test
    public void firstStartCreatesTheDatabase() {
        assertTrue(ThreeApp.dbHelper.checkDataBase());
        assertEquals(2, Utils.getVersion(app));
        assertEquals(0, ThreeApp.dbHelper.getLinkFavorite().size());
    }
}
