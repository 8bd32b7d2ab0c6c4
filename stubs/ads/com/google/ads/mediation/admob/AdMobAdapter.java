// Stand-in for AdMob's mediation adapter (the ad service is not rebuilt): only its class is named,
// as the key of a request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
