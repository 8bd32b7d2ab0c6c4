package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Test-side stand-in for Play services' advertising id client, which the Facebook ad SDK looks for
 * first. Without it the SDK binds Play services' id service from whichever application context it
 * kept, and Robolectric answers that bind with a null binder.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }
}
