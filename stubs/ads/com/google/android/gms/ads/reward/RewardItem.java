// Stand-in for AdMob's reward (the ad service is not rebuilt).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
