/*
 * Shows a full-screen splash and, when a mobile or Wi-Fi network is connected, runs the getPage
 * task to load the category list, the first image page of the selected category and the ad lists
 * into FlickrHelper's static fields. After a successful load the task either shows an update
 * dialog, when FlickrHelper.VERSIONAPP is above Utils.VERSION_, or opens MainActivity with the
 * first page. A failed load shows a retry dialog, and after repeated failures it also offers the
 * downloaded wallpapers offline. onDestroy cancels the latest task so its result does not reach a
 * destroyed activity.
 */
package com.eldalia.wallpaperspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldalia.util.Utils;

import java.util.ArrayList;

public class SplashScreenActivity extends Activity {

    /**
     * Set back to true each time this activity is created; this class only writes it.
     */
    public static boolean mFirstLoad = true;
    private getPage getpage;
    /**
     * Counts failed loads for the retry dialogs: failures one to five raise it from 0 to 5, and
     * the sixth failure sees 5, resets it and also offers the offline choice.
     */
    private int LOAD_FAILED = 0;




    /**
     * Orientation is fixed before super.onCreate: landscape on x-large screens, portrait
     * otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView adds content, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_splashscreen);

        mFirstLoad = true;

        //lấy size màn hình
        Utils.WIDTH_SCREEN = getResources().getDisplayMetrics().widthPixels;
        Utils.HEIGHT_SCREEN = getResources().getDisplayMetrics().heightPixels;
        // Integer arithmetic runs first, so a 1080 px width gives 1080*5/36 = 150; converting to
        // dp and back restores about that value, and the int cast truncates any float rounding.
        Utils.HEIGHT_BANNER =(int) convertDpToPixel(convertPixelsToDp(Utils.WIDTH_SCREEN * 5 /36));

        // When offline no task is started, and the dialog only lets the user close the app.
        if (isNetworkOnline()) {
            getpage = new getPage();
            getpage.execute();
        } else
            alertDialogNetwork();

    }


    /**
     * Divides by the density scale densityDpi/160: at 480 dpi the scale is 3, so 150 px becomes 50
     * dp; convertDpToPixel multiplies by the same scale and undoes this.
     */
    public float convertPixelsToDp(float px){
        return px / (getResources().getDisplayMetrics().densityDpi / 160f);
    }
     public float convertDpToPixel(float dp){
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }


    /**
     * Loads everything the main screen needs on a worker thread; onPostExecute then decides the
     * next screen on the UI thread.
     */
    public class getPage extends AsyncTask<Void, Void, Boolean> {

        /**
         * Start time of the load, used to keep the splash on screen for a minimum time.
         */
        long time = 0;
        /**
         * First page of the selected category, assigned only when categories were found and handed
         * on to MainActivity.
         */
        private ArrayList<ImageItem> pageFirst;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            time = System.currentTimeMillis();

            // Fills FlickrHelper.listCategory; an empty list makes the task return false and show
            // the failure dialogs.
            FlickrHelper.getCategories();

            if (FlickrHelper.listCategory.size() > 0) {
                // CATEGORY_POSITION selects the category whose photoset id and first page are
                // loaded.
                FlickrHelper.PHOTOSETID_SELECT = FlickrHelper.listCategory.get(FlickrHelper.CATEGORY_POSITION).getId();

                pageFirst = FlickrHelper.getLinkOfPage(FlickrHelper.listCategory.get(FlickrHelper.CATEGORY_POSITION).getPage());

                // The category's page 0 is filled only when still empty, but pageFirst is passed
                // on in both cases.
                if (FlickrHelper.listCategory.get(FlickrHelper.CATEGORY_POSITION).getListImage(0).size() == 0)
                    FlickrHelper.listCategory.get(FlickrHelper.CATEGORY_POSITION).setListImage(0, pageFirst);

                // keep the splash screen visible for at least 1.5 seconds
                while (System.currentTimeMillis() - time < 1500) {

                    // Polls in 200 ms steps: if loading took 600 ms, five sleeps bring the elapsed
                    // time to about 1600 ms; if it took over 1500 ms, no sleep runs.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // drop ads for apps that are already installed
                if(FlickrHelper.isAds&&FlickrHelper.listBanner!=null){

                    // Builds a filtered copy, e.g. three banners with one app installed leave two.
                    ArrayList<InterAdItem> notInstalled = new ArrayList<>();
                    for (int i = 0; i <FlickrHelper.listBanner.size() ; i++) {
                       if(!Utils.isPackageInstalled(FlickrHelper.listBanner.get(i).getPackage(),SplashScreenActivity.this))
                       {
                           notInstalled.add(FlickrHelper.listBanner.get(i));
                       }
                    }
                    // Clearing and refilling keeps the same shared list object, so other holders
                    // of FlickrHelper.listBanner see the filtered entries.
                    FlickrHelper.listBanner.clear();
                    FlickrHelper.listBanner.addAll(notInstalled);

                }

                // Interstitial ads are fetched only when RUNINTERAD is set, then filtered the same
                // way as banners.
                if(FlickrHelper.RUNINTERAD){
                    FlickrHelper.getAdInterstitial();
                    if(FlickrHelper.arrayAdInterstitial!=null)
                    {

                        ArrayList<InterAdItem> notInstalled = new ArrayList<>();
                        for (int i = 0; i <FlickrHelper.arrayAdInterstitial.size() ; i++) {
                            if(!Utils.isPackageInstalled(FlickrHelper.arrayAdInterstitial.get(i).getPackage(),SplashScreenActivity.this))
                            {
                                notInstalled.add(FlickrHelper.arrayAdInterstitial.get(i));
                            }
                        }
                        FlickrHelper.arrayAdInterstitial.clear();
                        FlickrHelper.arrayAdInterstitial.addAll(notInstalled);


                    }
                }
                // True here means the category list is still non-empty after the ad work.
                return FlickrHelper.listCategory.size() > 0;
            } else
                return false;

        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);

            // A true result means doInBackground reached the branch that assigned pageFirst.
            if (loaded) {


                    // A newer server version blocks entry into the app: the dialog cannot be
                    // cancelled and its only button leaves to the store.
                    if(FlickrHelper.VERSIONAPP>Utils.VERSION_)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("New Version");
                        builder.setMessage("New version is available. Please update your app for a better experience.");
                        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Tries the market: scheme first; if no activity handles it, the
                                // web store page opens instead.
                                finish();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + FlickrHelper.PACK)));
                                } catch (android.content.ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("https://play.google.com/store/apps/details?id=" +  FlickrHelper.PACK)));
                                }


                            }
                        });

                        builder.show();
                    }
                    else
                    {
                        // Finishing first removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        i.putExtra("firstPage", pageFirst);
                        startActivity(i);
                    }


            } else {
                // The first five failures offer only a retry.
                if (LOAD_FAILED < 5) {
                    LOAD_FAILED++;
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);

                    builder.setMessage("Unable to connect to the server.")
                            .setCancelable(false)
                            .setPositiveButton("Try Again",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(SplashScreenActivity.this, "Reconnecting...", Toast.LENGTH_LONG).show();
                                            // A fresh task is needed because an AsyncTask instance
                                            // can be executed only once; storing it lets onDestroy
                                            // cancel the latest attempt.
                                            getpage = new getPage();
                                            getpage.execute();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    // The counter restarts, so after this dialog another five plain retries come
                    // before the offline choice appears again.
                    LOAD_FAILED =0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setMessage("It seems impossible to connect to the server. You may be using a 3G / 4G mobile" +
                            " data connection. Please switch to WIFI connection. Or do you want to go to the downloaded wallpapers?")
                            .setCancelable(false)
                            .setNegativeButton("Go to Downloaded",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The offline flag is passed so DownloadedActivitiy is
                                            // opened in offline mode from the splash.
                                            Intent i = new Intent(SplashScreenActivity.this, DownloadedActivitiy.class);
                                            i.putExtra("offline", true);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                            .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(SplashScreenActivity.this, "Reconnecting...", Toast.LENGTH_LONG).show();
                                    getpage = new getPage();
                                    getpage.execute();

                                }
                            });
                    builder.create().show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no dialog or
        // activity start comes from this destroyed activity.
        if (getpage != null)
            getpage.cancel(true);
        super.onDestroy();
    }

    private void alertDialogNetwork() {
        // The dialog cannot be cancelled, so Ok, which finishes the activity, is the only way out;
        // no retry is offered.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("No network connection.");
        alertDialog.setMessage("Could not find a network connection. Please check your network connection.");

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Returns true only when a mobile or Wi-Fi network is connected. Any other type, a null info or
     * any exception counts as offline.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // Mobile data is checked first; Wi-Fi is queried only when mobile is not connected.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing ConnectivityManager, counts as offline.
            return false;
        }

        return status;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA surface format once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }


}
