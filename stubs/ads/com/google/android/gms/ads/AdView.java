// Stand-in for the AdMob banner (the ad service is not rebuilt): an empty view whose every load
// reports no fill to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.failLater(listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
