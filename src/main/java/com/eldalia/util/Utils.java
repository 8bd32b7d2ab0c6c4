/*
 * Gathers static helpers shared across the app: process-wide screen and key fields, string
 * builders implemented in a native library, device and install checks, a cover-and-centre bitmap
 * scaler, and typed accessors over four private SharedPreferences files. The static initializer
 * loads the native library the first time the class is used, so every native method and getkey()
 * depend on that load having succeeded. Each preference setter writes one key and calls commit().
 * Its matching getter reads the same file and key with a fixed default, so a pair stays consistent
 * only while both use the same constants.
 */
package com.eldalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import java.util.Random;

public class Utils {

	public static int VERSION_ = 9;
	/**
	 * These start at 0 and nothing in this class assigns them, so readers see 0 until other code
	 * stores the measured sizes.
	 */
	public static int WIDTH_SCREEN = 0;
	public static int HEIGHT_SCREEN = 0;
	public static int HEIGHT_BANNER = 0;
	/**
	 * Resolved once during class initialisation by appending a fixed subfolder name to the
	 * external storage root. Later storage changes are not picked up.
	 */
	public static final String FOLDER_MAIN = Environment
			.getExternalStorageDirectory()
			+ "/ThreeTeSoftWallpapers4K";
	/**
	 * Holds its initial value until getkey() copies in the result of the native getProtection().
	 */
	public static String KEY = "";
	public static int TOTAL_LINK = 0;
	public static int MAX_DOWNLOAD = 32;
	public static final int TIMER[] = { 4000, 6000, 8000, 10000 };
	public static final int TIMERSPEC[] = { 2000, 4000, 6000, 8000 };
	public static final int TIMER_FAVORITE[] = { 5000, 8000 };
	// Name Struct SharePreferences
	private static final String CURRENT_PATH_PHOTO = "currentpath";
	private static final String POSITION_PHOTOS_AUTO = "positionphoto";
	private static final String NOTIFICATION_RUNNING = "notifi_run";
	private static final String PREF_APP = "pref_app";
	private static final String ISAUTO = "isauto";
	public static final String PUBLISHER = "EldaLia";
	private static final String PREF_REWARDEDAD = "rewared";
	private static final String COUNTDOWNLOAD = "count";
	private static final String PREF_OPENAPP = "openapp";
	/**
	 * Same key text as COUNTDOWNLOAD, but it lives in the PREF_OPENAPP file rather than
	 * PREF_REWARDEDAD, so the two counters never overwrite each other.
	 */
	private static final String COUNTOPENAPP = "count";
	private static final String PREF_NAME_RATE = "rateapp";
	private static final String IS_RATE = "israte";
	/**
	 * Stored in the PREF_NAME_RATE file next to IS_RATE; getNotifi and hideNotifi use it.
	 */
	private static final String TUTORIAL = "tutorial";
	private static final String NEVERSHOW = "never";

	private static final String PREF_UPDATE = "update";
	private static final String VERSION = "version";

	/**
	 * These have no Java body and resolve against the library loaded in the static block below.
	 */
	public static native String getApiSigGETINFO(String secret, String apiKey,
			String authToken, String photoId);

	public static native String getApiSigGETLIST(String secret, String apiKey,
			String authToken);

	public static native String getLinkGetPhotoInfo(String apiKey,
			String authToken, String apiSig, String photoId);

	public static native String getSigGetPhotoPerpage(String secret,
			String apiKey, String authToken, String page,
			String perPage, String photosetId);

	public static native String getLinkPhotoSET(String apiKey,
			String authToken, String apiSig);

	public static native String getLinkThumbMain(String farm, String server,
			String photoId, String secret);

	public static native String getLinkPhotosPerPage(String apiKey,
			String authToken, String apiSig, String page,
			String perPage, String photosetId);

	public static native String getLinkThumbCategory(String farm,
			String server, String photoId, String secret);

	public static native String getLinkThumbDetail(String farm, String server,
			String photoId, String secret);

	private static native String getProtection();

	static {
		// Runs once, when the class is first initialised. If the library cannot be loaded,
		// UnsatisfiedLinkError escapes, initialisation fails, and later uses of Utils throw
		// NoClassDefFoundError.
		System.loadLibrary("getKey");
	}

	// Check Package Application Install
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when no package with that name is
			// visible, and the catch maps that to false. The returned info is discarded, so
			// GET_ACTIVITIES only affects how much is fetched.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Random min max in range
	public static int randInt(int min, int max) {
		// The range is inclusive at both ends: randInt(3, 5) calls nextInt(3), which gives 0 to 2,
		// then adds 3 to give 3 to 5. If max is below min, the bound is zero or negative and
		// nextInt throws IllegalArgumentException.
		return new Random().nextInt((max - min) + 1) + min;
	}

	// Get Key from native
	public static void getkey() {
		// Must run before anything reads KEY, or readers get the initial value.
		Utils.KEY = Utils.getProtection();
	}

	// Check current device used is tablet
	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout, so LARGE and XLARGE both count here, while
		// isXLargeScreen below accepts only XLARGE.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isXLargeScreen(Context context) {
		// Only XLARGE screens pass this check.
		return (Configuration.SCREENLAYOUT_SIZE_MASK & context.getResources().getConfiguration().screenLayout) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean getRateApp(Context context) {
		// commit() writes to disk synchronously before the method returns.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		return pref.getBoolean(IS_RATE, false);
	}

	/**
	 * Only ever sets the flag to true; nothing in this class writes false back.
	 */
	public static void isRateApp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(IS_RATE, true);
		editor.commit();
	}

	/**
	 * Reads the TUTORIAL key from the rate file, not from PREF_APP, and returns false until
	 * hideNotifi has run.
	 */
	public static boolean getNotifi(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		return pref.getBoolean(TUTORIAL, false);
	}

	public static void hideNotifi(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(TUTORIAL, true);
		editor.commit();
	}

	public static int getVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_UPDATE, Context.MODE_PRIVATE);
		// Returns 0 until setVersion has stored a value.
		return pref.getInt(VERSION, 0);
	}

	public static void setVersion(Context context, int version) {
		SharedPreferences pref = context.getSharedPreferences(PREF_UPDATE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(VERSION, version);
		editor.commit();
	}

	public static int getCountDownload(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(PREF_REWARDEDAD, Context.MODE_PRIVATE);
		return pref.getInt(COUNTDOWNLOAD, 0);
	}

	/**
	 * The caller supplies the new total, so incrementing means a get followed by a set, and the
	 * two calls are not atomic with respect to each other.
	 */
	public static void setCountdownload(Context context, int count) {
		SharedPreferences pref = context
				.getSharedPreferences(PREF_REWARDEDAD, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(COUNTDOWNLOAD, count);
		editor.commit();
	}

	public static int getOpenapp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_OPENAPP, Context.MODE_PRIVATE);
		return pref.getInt(COUNTOPENAPP, 0);
	}

	public static void setOpenApp(Context context, int count) {
		SharedPreferences pref = context.getSharedPreferences(PREF_OPENAPP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(COUNTOPENAPP, count);
		editor.commit();
	}
	public static boolean getNeverShowRate(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_OPENAPP, Context.MODE_PRIVATE);
		// Kept in the same file as the open-app counter and defaults to false until
		// setNeverShowRate runs.
		return pref.getBoolean(NEVERSHOW, false);
	}

	public static void setNeverShowRate(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_OPENAPP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(NEVERSHOW, true);
		editor.commit();
	}

	// Scales the source to cover w x h, centred
	public static Bitmap returnBitmap(Bitmap srcBmp, int w, int h) {
		Bitmap fixBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		float scale = 0;
		int dx = 0, dy = 0;
		float srcWidth = srcBmp.getWidth();
		float srcHeight = srcBmp.getHeight();
		float destWidth = w;
		float destHeight = h;
		Canvas canvas = new Canvas(fixBmp);
		// Compares aspect ratios by cross-multiplying, which avoids division. The test is true
		// when the source is relatively wider than the target, so it is scaled to the target
		// height and overflows sideways.
		if (srcWidth * destHeight > destWidth * srcHeight) {
			scale = destHeight / srcHeight;
			// Example: a 200x100 source into 100x100 gives scale 1 and dx = (100 - 200) * 0.5 +
			// 0.5 = -49.5. The cast truncates that to -49, which shifts the image left to centre
			// it.
			dx = (int) ((destWidth - srcWidth * scale) * 0.5f + 0.5f);
		} else {
			// Equal or taller aspect ratios land here: the source is scaled to the target width,
			// and dy is zero or negative to centre the vertical overflow.
			scale = destWidth / srcWidth;
			dy = (int) ((destHeight - srcHeight * scale) * 0.5f + 0.5f);
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// postTranslate is applied after the scale, so dx and dy are measured in destination
		// pixels.
		matrix.postTranslate(dx, dy);

		Paint paint = new Paint();
		// Filtering smooths the resample whenever scale differs from 1.
		paint.setFilterBitmap(true);

		canvas.drawBitmap(srcBmp, matrix, paint);

		return fixBmp;
	}

	// Current Position photo
	public static void setCurrentPositionPhoto(Context context, int position) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(POSITION_PHOTOS_AUTO, position);
		editor.commit();
	}

	public static int getCurrentPositionPhoto(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		// Returns 0 when no position has been stored yet.
		return pref.getInt(POSITION_PHOTOS_AUTO, 0);
	}

	// Current Path Photo

	public static void setCurrentPathPhoto(Context context, String pathto) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(CURRENT_PATH_PHOTO, pathto);
		editor.commit();
	}

	public static String getCurrentPathPhoto(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		// Returns the given default when no path has been saved.
		return pref.getString(CURRENT_PATH_PHOTO, "");
	}

	// Is Auto Change Photo

	public static boolean getIsAutoChange(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		return pref.getBoolean(ISAUTO, false);
	}

	public static void setIsAutoChange(Context context, boolean isAuto) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(ISAUTO, isAuto);
		editor.commit();
	}

	// Is Notification Running

	public static boolean getNotificationRun(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		// Defaults to true, unlike the other flags, so a fresh install reports notifications as
		// running until setNotificationRun(false) is called.
		return pref.getBoolean(NOTIFICATION_RUNNING, true);
	}

	public static void setNotificationRun(Context context, boolean isRun) {
		SharedPreferences pref = context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(NOTIFICATION_RUNNING, isRun);
		editor.commit();
	}

	/**
	 * Converts a number of minutes (type 0), hours (type 1) or days (type 2)
	 * to milliseconds; any other type gives 0.
	 * */

	public static long parseTypeTimeToTimer(int number, int type) {
		long timer = 0;
		// Example: number 2 with type 1 gives 2 * 60 * 60 * 1000 = 7,200,000.
		if (type == 0)
			timer = number * 60 * 1000L;
		else if (type == 1)
			timer = number * 60 * 60 * 1000L;
		else if (type == 2)
			timer = number * 60 * 60 * 24 * 1000L;
		return timer;
	}

}
