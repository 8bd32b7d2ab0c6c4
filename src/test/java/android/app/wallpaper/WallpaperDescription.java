package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/** Named by Robolectric's WallpaperManager shadow but missing from android-all 35. */
public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return null;
    }
}
