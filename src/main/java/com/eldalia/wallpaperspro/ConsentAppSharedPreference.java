package com.eldalia.wallpaperspro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's ad consent choice: true allows personalised ads.
 */
public class ConsentAppSharedPreference {
	private static final String PREF_CONSENT = "consent";
	private static final String ALLOW = "allow";

	public static void setAllowConsent(Context context, boolean allow) {
		SharedPreferences pref = context.getSharedPreferences(PREF_CONSENT, Context.MODE_PRIVATE);
		pref.edit().putBoolean(ALLOW, allow).commit();
	}

	public static boolean getAllowConsent(Context context) {
		return context.getSharedPreferences(PREF_CONSENT, Context.MODE_PRIVATE).getBoolean(ALLOW, false);
	}
}
