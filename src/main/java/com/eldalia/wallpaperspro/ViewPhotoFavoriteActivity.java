/*
 * Shows one favorite wallpaper full screen and lets the user download it, set it as wallpaper
 * through a chooser, share it, quick-set it, or remove it from favorites. Each action button first
 * checks storage permission and points mFileDownload at Utils.FOLDER_MAIN plus the item's name. If
 * that file exists, the action runs at once. Otherwise a DownloadImage task fetches it first, or a
 * loadRewarded task runs ahead of it once the stored download count reaches Utils.MAX_DOWNLOAD.
 * METHOD and TYPE_SETWALL hold the pending action so that DownloadImage.onPostExecute and the
 * rewarded-ad callbacks can finish it after the download. AdHelper runs the banner, a delayed
 * interstitial and the rewarded video, and the lifecycle methods pause, resume and destroy it.
 */
package com.eldalia.wallpaperspro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoView;

public class ViewPhotoFavoriteActivity extends AppCompatActivity {
    private FloatingActionButton fabShare, fabSetWallpaper, fabDownload, fabQuickSetWall;
    private PhotoView photoView;
    private ImageButton imgBtnLike, imgBtnBack;
    private FloatingActionMenu materialDesignFAM;
    /**
     * The item passed in the launching intent. Its name is both the favorites lookup key and the
     * file name on disk, and its id is what deleteFavorite removes.
     */
    private ImageItem imageItem;
    /**
     * The most recently started download; dismissProgressDialog closes this task's dialog, so only
     * the latest task's dialog is reachable from here.
     */
    private DownloadImage downloadImageTask;
    /**
     * Pending action code: 0 download, 1 set wallpaper via chooser, 2 share, 3 quick set. It stays
     * -1 until a button or menu item sets it, and loadRewarded reads it later to start the
     * deferred download.
     */
    private int METHOD = -1;
    /**
     * REQUEST_CODE_SETWALLPAPER and REQUEST_PERMISSIONS are both 10 but never meet, since activity
     * results reach onActivityResult and permission results reach onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SETWALLPAPER = 10;
    private static final int REQUEST_CODE_SHARE = 20;
    private static final int REQUEST_PERMISSIONS = 10;
    /**
     * Target file for the pending action, reassigned on every tap; the rewarded-ad callbacks
     * download into whatever it holds when they fire.
     */
    private File mFileDownload;
    private AdHelper adHelper;
    /**
     * Kept so onStop can dismiss the completion dialog if it is still showing.
     */
    private AlertDialog alertDialogCompleted;

    /**
     * Screen for quick set: 0 home, 1 lock, 2 both. Only onContextItemSelected writes it, so below
     * Android N it keeps its default 0, and setQuickWallpapers ignores it there anyway.
     */
    private int TYPE_SETWALL;
    /**
     * Replaced in onCreate. Both handlers are created on the main thread, so runRequestAds runs
     * there.
     */
    Handler handler = new Handler();
    /**
     * Requests an interstitial after a random delay; removed in onBackPressed and onDestroy.
     */
    Runnable runRequestAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extra-large screens are locked to landscape, all others to portrait.
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        // Full screen with the screen kept on while the photo is viewed.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The action bar is hidden because the layout supplies its own back and like buttons.
        getSupportActionBar().hide();
        setContentView(R.layout.layout_view_photo_favorite);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a Serializable ImageItem under "imageItem"; every later
        // step reads this object.
        imageItem = (ImageItem) bundle.getSerializable("imageItem");
        // Ads are set up here, before any click listener or runnable that uses adHelper can fire.
        setUpBannerAndInterstitial();

        materialDesignFAM = (FloatingActionMenu) findViewById(R.id.layout_view_photo_favorite_menu);
        fabShare = (FloatingActionButton) findViewById(R.id.layout_view_photo_favorite_fab_share);
        fabSetWallpaper = (FloatingActionButton) findViewById(R.id.layout_view_photo_favorite_fab_setwallpaper);
        fabDownload = (FloatingActionButton) findViewById(R.id.layout_view_photo_favorite_fab_download);
        fabQuickSetWall = (FloatingActionButton) findViewById(R.id.layout_view_photo_favorite_fab_quicksetwallpaper);

        imgBtnLike = (ImageButton) findViewById(R.id.layout_view_photo_favorite_btnlike);
        imgBtnBack = (ImageButton) findViewById(R.id.layout_view_photo_favorite_btnback);
        photoView = (PhotoView) findViewById(R.id.layout_view_photo_favorite_imageView);

        // Picasso shows the detail URL on screen, while every download uses getUrl(), a separate
        // address.
        Picasso.with(this).load(imageItem.getUrlDetail()).into(photoView);
        // A positive count from checkLink for this name means the item is stored as a favorite,
        // which selects the filled heart icon.
        if (ThreeApp.dbHelper.checkLink(imageItem.getName()) > 0) {
            imgBtnLike.setImageResource(R.drawable.ic_favoritewall);
        } else {
            imgBtnLike.setImageResource(R.drawable.ic_unfavoritewall);
        }

        // In this screen the heart only removes the favorite, after the confirmation dialog in
        // deleteFavorite.
        imgBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavorite();
            }
        });

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the action menu open when the user touches the photo outside it.
        materialDesignFAM.setClosedOnTouchOutside(false);
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission nothing runs now: checkPermission asks, and the user must tap
                // again after granting, since onRequestPermissionsResult does not resume the
                // action.
                if (checkgrantedWritePermission()) {
                    // Set before any task is created, because DownloadImage copies METHOD at
                    // construction and loadRewarded reads it later.
                    METHOD = 0;
                    materialDesignFAM.close(true);
                    // mkdir creates only the last path level, so the parent of Utils.FOLDER_MAIN
                    // must already exist.
                    File dir = new File(Utils.FOLDER_MAIN);
                    if (!dir.exists())
                        dir.mkdir();
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    // An existing file counts as a finished download. doInBackground and the
                    // cancel paths delete partial files so that this check stays true.
                    if (mFileDownload.exists()) {
                        // download completed
                        Toast.makeText(ViewPhotoFavoriteActivity.this, "Download completed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // At or above the limit, loadRewarded takes over and starts the download
                        // itself once the ad is closed or unavailable.
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD) {
                            new loadRewarded().execute();
                        } else {
                            // Width and height are only shown as the resolution line in the
                            // progress dialog.
                            downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                            downloadImageTask.execute(imageItem.getUrl());
                        }
                    }
                } else {
                    checkPermission();
                }
            }
        });

        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    METHOD = 1;
                    materialDesignFAM.close(true);
                    File dir = new File(Utils.FOLDER_MAIN);
                    if (!dir.exists())
                        dir.mkdir();
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    if (mFileDownload.exists()) {
                        // download completed
                        Uri URI = FileProvider.getUriForFile(ViewPhotoFavoriteActivity.this, "com.eldalia.wallpaperspro.provider", mFileDownload);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(URI, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The chooser's result arrives in onActivityResult with
                        // REQUEST_CODE_SETWALLPAPER.
                        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                    } else {
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD) {
                            new loadRewarded().execute();
                        } else {
                            downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                            downloadImageTask.execute(imageItem.getUrl());
                        }
                    }
                } else {
                    checkPermission();
                }
            }
        });

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    // Same flow as download, but an existing file goes straight to the share
                    // chooser.
                    METHOD = 2;
                    materialDesignFAM.close(true);
                    File dir = new File(Utils.FOLDER_MAIN);
                    if (!dir.exists())
                        dir.mkdir();
                    mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                    if (mFileDownload.exists()) {
                        // show share dialog
                        shareImage(mFileDownload);
                    } else {
                        if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD) {
                            new loadRewarded().execute();
                        } else {
                            // download
                            downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                            downloadImageTask.execute(imageItem.getUrl());
                        }
                    }
                } else {
                    checkPermission();
                }
            }
        });

        fabQuickSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkgrantedWritePermission()) {
                    // On N and later the context menu chooses home, lock or both, and
                    // onContextItemSelected does the work. Earlier versions quick-set directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openContextMenu(v);
                    } else {
                        // Below N the quick set uses TYPE_SETWALL as it stands, and
                        // setQuickWallpapers ignores it on those versions.
                        METHOD = 3;
                        File dir = new File(Utils.FOLDER_MAIN);
                        if (!dir.exists())
                            dir.mkdir();
                        mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
                        // The existing file is decoded and applied with no chooser.
                        if (mFileDownload.exists()) {
                            // download completed
                            setQuickWallpapers(mFileDownload, TYPE_SETWALL);
                        } else {
                            if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD) {
                                new loadRewarded().execute();
                            } else {
                                downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                                downloadImageTask.execute(imageItem.getUrl());
                            }
                        }
                    }
                } else {
                    checkPermission();
                }
            }
        });

        // Registered only on N and later, matching the openContextMenu call in the quick-set
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerForContextMenu(fabQuickSetWall);
        }

        handler = new Handler();
        runRequestAds = new Runnable() {
            @Override
            public void run() {
                adHelper.loadInterstitial();
            }
        };

        // Picks one of the TIMER_FAVORITE delays at random for the interstitial request. The
        // callback is removed in onBackPressed and onDestroy.
        int rand_index = Utils.randInt(0, Utils.TIMER_FAVORITE.length - 1);
        handler.postDelayed(runRequestAds, Utils.TIMER_FAVORITE[rand_index]);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu holds the home, lock and home-and-lock items that onContextItemSelected maps.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_choosetype, menu);
        menu.setHeaderTitle("Quick set wallpaper");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The three menu items map to TYPE_SETWALL 0, 1 and 2.
        if (item.getItemId() == R.id.menu_choosetype_home) {
            TYPE_SETWALL = 0;
        } else if (item.getItemId() == R.id.menu_choosetype_lock) {
            TYPE_SETWALL = 1;
        } else if (item.getItemId() == R.id.menu_choosetype_homeandlock) {
            TYPE_SETWALL = 2;
        } else {
            // Returning false leaves items this menu does not own to other handlers.
            return false;
        }
        // From here the flow matches the button handlers, with METHOD 3 so that a deferred
        // download ends in setQuickWallpapers.
        METHOD = 3;
        File dir = new File(Utils.FOLDER_MAIN);
        if (!dir.exists())
            dir.mkdir();
        mFileDownload = new File(Utils.FOLDER_MAIN, imageItem.getName());
        if (mFileDownload.exists()) {
            // download completed
            setQuickWallpapers(mFileDownload, TYPE_SETWALL);
        } else {
            if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) >= Utils.MAX_DOWNLOAD) {
                new loadRewarded().execute();
            } else {
                downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                downloadImageTask.execute(imageItem.getUrl());
            }
        }
        return true;
    }

    /**
     * Glide decodes the file centre-cropped and calls the listener with the bitmap, which is
     * scaled to the screen by Utils.returnBitmap and written through WallpaperManager. submit()
     * returns a future that is not kept, so the listener is the only consumer of the result.
     */
    private void setQuickWallpapers(File file, final int type) {
        Glide.with(this)
                .asBitmap()
                .load(file)
                .apply(new RequestOptions()
                        .centerCrop())
                .listener(new RequestListener<Bitmap>() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(ViewPhotoFavoriteActivity.this);
                            // One offset step per axis, and a desired size equal to the stored
                            // screen size, so the wallpaper is sized to the screen.
                            wallpaperManager.setWallpaperOffsetSteps(1, 1);
                            wallpaperManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // setBitmap with a null crop hint uses the whole bitmap; true
                                // allows backup; the flag picks the home or lock screen. The
                                // one-argument form for type 2 applies to both.
                                if (type == 0) {
                                    // setHome
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_SYSTEM);
                                } else if (type == 1) {
                                    // setLock
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN), null, true, WallpaperManager.FLAG_LOCK);
                                } else if (type == 2) {
                                    // setHomeLock
                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                }
                            } else {
                                // Before Android N there is no per-screen flag, so the type is
                                // ignored.
                                wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                            }
                            // submit() calls this listener on Glide's worker thread; a toast needs the main thread
                            runOnUiThread(new Runnable() {
                                // The completion toast is posted only after setBitmap returns
                                // without throwing.
                                @Override
                                public void run() {
                                    Toast.makeText(ViewPhotoFavoriteActivity.this, "Set wallpaper completed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ViewPhotoFavoriteActivity.this, "Error.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Returning false lets Glide hand the bitmap on to the submit() target as
                        // usual. An IOException from the wallpaper manager shows "Error." instead
                        // of the completion toast.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed decode shows no message and leaves failure handling to Glide.
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Non-cancelable notice whose OK button shows the rewarded video through adHelper.
     */
    private void dialogRewardedVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewPhotoFavoriteActivity.this);
        builder.setMessage("Thank you for using the app. Wallpaper downloads have reached the limit, you need to finish watching the video to continue.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // show reward video
                        adHelper.viewRewardedVideo();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms first; only "Yes" changes the database.
     */
    private void deleteFavorite() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewPhotoFavoriteActivity.this);
        builder.setMessage("Are you sure you want to remove this favorite wallpaper?")
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The entry is checked by name but deleted by id, so both must refer to
                        // the same record.
                        if (ThreeApp.dbHelper.checkLink(imageItem.getName()) > 0) {
                            ThreeApp.dbHelper.deleteLink(imageItem.getId());
                            // Returns RESULT_OK with the original intent, so the caller learns
                            // that the favorite was removed, and then closes.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            Toast.makeText(ViewPhotoFavoriteActivity.this, "Cannot remove", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Must run after setContentView because it looks up the banner container. setIsFavorite is
     * called before the setup calls that may depend on it.
     */
    public void setUpBannerAndInterstitial() {
        RelativeLayout relativeLayoutBanner = (RelativeLayout) findViewById(R.id.layout_view_photo_favorite_banner);
        adHelper = new AdHelper(this);
        adHelper.setIsFavorite(true);
        adHelper.setupAdBanner(relativeLayoutBanner, false);
        adHelper.showBanner();
        adHelper.setupInterstitial();
        adHelper.setOnBackPress();
        adHelper.setupRewardedVideoAd();
    }

    /**
     * Format a size in bytes as kilobytes.
     *
     * @param bytes : size in bytes
     * @return : size text in KB
     */
    private String calcFileSize(int bytes) {
        // Divides by 1024 with up to two decimals; for example 1536 bytes gives "1.5 KB" and 1000
        // bytes gives "0.98 KB".
        final DecimalFormat df = new DecimalFormat("#.##");
        return df.format((double) bytes / 1024) + " KB";
    }

    /**
     * Show the download path, sometimes in a dialog that shows an interstitial on close.
     */
    private void DownloadCompleted(String path) {
        // When Utils.randInt(1, 5) returns 1 the path goes in a dialog whose Ok button shows an
        // interstitial; otherwise a short toast shows it.
        if (Utils.randInt(1, 5) == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                    .setTitle("Download Completed")
                    .setMessage("Path: " + path)
                    .setCancelable(false)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adHelper.showInterstitial();
                        }
                    });
            // Stored in the field so that onStop can dismiss it.
            alertDialogCompleted = alertDialogBuilder.create();
            alertDialogCompleted.show();
        } else {
            Toast.makeText(ViewPhotoFavoriteActivity.this, "Download completed. Path: " + path, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloading & set wallapaper a picture
     */
    private class DownloadImage extends AsyncTask<String, Integer, Boolean> {
        private long time;
        private File mFile;
        private int mMethod;
        private AppCompatDialog mDialogDownload;
        private ProgressBar progressBar;
        private int mWidth, mHeight;
        private TextView txtPercent, txtTotal;
        private Button btnCancel;
        /**
         * Server-reported body length, or -1 when unknown. It is written in doInBackground and
         * read by onProgressUpdate on the main thread.
         */
        private int fLength;

        /**
         * Constructor of the task.
         *
         * @param method   : method of action (download, set wallpaper, share, quick set wallpaper)
         * @param file     : file to write the picture to
         * @param width    : picture width
         * @param height   : picture height
         */
        public DownloadImage(int method, File file, int width, int height) {
            // Each instance runs once. onPreExecute shows the progress dialog, doInBackground
            // streams the URL into mFile, and onPostExecute counts the download and finishes the
            // action chosen by mMethod.
            time = 0;
            mWidth = width;
            mHeight = height;
            mMethod = method;
            mFile = file;
        }


        /**
         * Get Dialog
         *
         * @return : Dialog object
         */
        public AppCompatDialog getDialog() {
            return mDialogDownload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialogDownload = new AppCompatDialog(ViewPhotoFavoriteActivity.this);
            // Only a plain download is titled "Downloading..."; for the other actions the download
            // is just a step before setting or sharing.
            mDialogDownload.setTitle(mMethod == 0 ? "Downloading..." : "Processing...");
            mDialogDownload.setContentView(R.layout.layout_download);
            // The dialog spans the stored screen width and wraps its height.
            mDialogDownload.getWindow().setLayout(Utils.WIDTH_SCREEN, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable by back or outside touch, so the Cancel button is the only way out
            // while a download runs.
            mDialogDownload.setCancelable(false);
            progressBar = (ProgressBar) mDialogDownload.findViewById(R.id.layout_download_progressbar);

            txtPercent = (TextView) mDialogDownload.findViewById(R.id.layout_download_txtpercent);
            txtTotal = (TextView) mDialogDownload.findViewById(R.id.layout_download_total);
            btnCancel = (Button) mDialogDownload.findViewById(R.id.layout_download_btn_cancel);

            TextView txtResolution = (TextView) mDialogDownload.findViewById(R.id.layout_download_txtresolution);
            txtResolution.setText("Resolution: " + mWidth + "x" + mHeight);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The partial file is removed so the exists() check in the button handlers
                    // cannot mistake it for a finished download.
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    // cancel(true) interrupts the worker; onCancelled then runs instead of
                    // onPostExecute and deletes the file again if it was recreated.
                    DownloadImage.this.cancel(true);
                    mDialogDownload.dismiss();
                }
            });
            mDialogDownload.show();

        }

        @Override
        protected void onCancelled() {
            // Covers a cancel from any source, not only the Cancel button.
            if (mFile.exists()) {
                mFile.delete();
            }
            super.onCancelled();
        }

        /**
         * Copies in 1024-byte chunks and publishes the running total after each write. For
         * example, a 3000-byte body read in full chunks reports 1024, 2048 and 3000.
         */
        public void copy(InputStream input, File copyTo, int lengthOfFile) throws IOException {
            OutputStream out = new FileOutputStream(copyTo);
            byte buf[] = new byte[1024];
            int len;
            int total = 0;
            try {
                // read returns -1 at end of stream, which ends the loop.
                while ((len = input.read(buf)) > 0) {
                    total += len;
                    out.write(buf, 0, len);
                    publishProgress(total);
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the exception then
                // reaches doInBackground.
                input.close();
                out.close();
            }
        }

        /**
         * Returns true only when the whole body was copied. Any exception yields false and deletes
         * the file.
         */
        @Override
        protected Boolean doInBackground(final String... params) {
            // Time
            this.time = System.currentTimeMillis();
            // Every execute call in this class passes imageItem.getUrl() as the only parameter.
            String imgUrl = params[0];
            try {
                URL fileUrl = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                // Thirty seconds each for connecting and for waiting on data.
                int timeout = 30 * 1000;
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // HttpURLConnection follows redirects only within the same protocol, so an
                // http-to-https redirect is not followed.
                conn.setInstanceFollowRedirects(true);
                // getInputStream throws for HTTP error statuses, so a 404 lands in the catch block
                // below.
                InputStream is = conn.getInputStream();
                // getContentLength is -1 when the server sends no length, and the percent is then
                // not shown. The value is kept in fLength for the progress arithmetic.
                fLength = conn.getContentLength();
                // The length argument is passed along, while progress arithmetic reads fLength
                // directly.
                copy(is, mFile, fLength);
                return true;
            } catch (Exception e) {
                // Catching Exception also covers a malformed URL and a file that cannot be opened
                // for writing.
                e.printStackTrace();
                // A partly written file would pass for a finished download on the next tap.
                mFile.delete();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Percent of bytes received, for example 512000 of 1024000 gives 50, and the total
            // reads "500 KB/1000 KB". Long arithmetic keeps files over 21 MB from overflowing.
            if (fLength > 0) {
                // Setting the progress bar also assumes its maximum is 100, as the percent text
                // does.
                progressBar.setProgress((int) ((values[0] * 100L) / fLength));
                txtPercent.setText(((values[0] * 100L) / fLength) + "%");
            }
            // The total line is updated even when the length is unknown.
            txtTotal.setText(calcFileSize(values[0]) + "/" + calcFileSize(fLength));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the activity is gone, nothing is touched and the download count is not increased.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (ViewPhotoFavoriteActivity.this.isDestroyed()) {
                    return;
                }
            } else if (ViewPhotoFavoriteActivity.this.isFinishing()) {
                return;
            }

            // Closes the dialog of the task held in downloadImageTask, which is this task unless
            // another started after it.
            dismissProgressDialog(); // Dismiss
            if (result) {
                // Counted only on success; when the count reaches Utils.MAX_DOWNLOAD, the next
                // action on a missing file goes through loadRewarded.
                Utils.setCountdownload(ViewPhotoFavoriteActivity.this, Utils.getCountDownload(ViewPhotoFavoriteActivity.this) + 1);
                switch (mMethod) {
                    case 0:
                        DownloadCompleted(mFile.getPath());
                        break;
                    case 1:
                        // Same chooser as for an already downloaded file; its result arrives in
                        // onActivityResult.
                        Uri URI = FileProvider.getUriForFile(ViewPhotoFavoriteActivity.this, "com.eldalia.wallpaperspro.provider", mFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(URI, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
                        break;
                    case 2:
                        shareImage(mFile);
                        break;
                    case 3:
                        // TYPE_SETWALL is read now, at completion, not when the download began.
                        setQuickWallpapers(mFile, TYPE_SETWALL);
                        break;
                }
            } else {
                Toast.makeText(ViewPhotoFavoriteActivity.this, "Error.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts a listener on the rewarded ad, requests an ad and shows a spinner. The background
     * thread then waits until the ad has loaded or failed, and onPostExecute shows the ad or
     * downloads directly.
     */
    public class loadRewarded extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set from the ad listener callbacks and polled by doInBackground; only load success or
         * failure sets it.
         */
        private boolean LOADREWARDED;
        private ProgressDialog progressDialog;

        public loadRewarded() {
            LOADREWARDED = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is replaced on every run, so only the latest task's callbacks act.
            adHelper.getRewardVideo().setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    LOADREWARDED = true;
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onRewardedVideoStarted() {
                    // Code to be executed when the video starts playing.
                }

                // Closing the ad, with or without a reward, resets the count to 1 and starts the
                // pending download.
                @Override
                public void onRewardedVideoAdClosed() {
                    // Code to be executed when the ad is closed:
                    // reset the download count and start the pending download.
                    Utils.setCountdownload(ViewPhotoFavoriteActivity.this, 1);
                    // The download starts only if a count of 1 is below Utils.MAX_DOWNLOAD.
                    if (Utils.getCountDownload(ViewPhotoFavoriteActivity.this) < Utils.MAX_DOWNLOAD) {
                        downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                        downloadImageTask.execute(imageItem.getUrl());
                    }
                }

                // Earning the reward also resets the counter, but the download itself waits for
                // the ad to close.
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Code to be executed when the user interacted with the video so that
                    // they can be rewarded.
                    Utils.setCountdownload(ViewPhotoFavoriteActivity.this, 1);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                // Failure ends the wait as well; onPostExecute then finds no loaded ad and
                // downloads directly.
                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Code to be executed when the ad request fails.
                    LOADREWARDED = true;
                    // After a failed ad the counter is reset, so the next downloads do not ask for
                    // an ad again right away.
                    Utils.setCountdownload(ViewPhotoFavoriteActivity.this, 1);
                }

                // Finishing playback resets the counter too, so any of these callbacks is enough
                // for the reset.
                @Override
                public void onRewardedVideoCompleted() {
                    // Code to be executed when the video finishes playing.
                    Utils.setCountdownload(ViewPhotoFavoriteActivity.this, 1);
                }
            });
            // Requested after the listener is installed so that its load callbacks reach this
            // task.
            adHelper.loadRewardedVideoAd();
            progressDialog = new ProgressDialog(ViewPhotoFavoriteActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Download");
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Checks every 200 ms and has no time limit, so it returns only after a load or failure
         * callback sets the flag.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //  Wait Loading RewardedVideoAds
            while (!this.LOADREWARDED) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // When the ad is shown, the download starts later from onRewardedVideoAdClosed rather
            // than here.
            if (adHelper.isLoadedRewardVideo()) {
                // Show Reward Ad
                adHelper.viewRewardedVideo();
            } else {
                downloadImageTask = new DownloadImage(METHOD, mFileDownload, imageItem.getWidth(), imageItem.getHeight());
                downloadImageTask.execute(imageItem.getUrl());
            }
        }
    }

    /**
     * Copy file
     *
     * @param src : source file
     * @param dst : destination file
     * @throws IOException
     */
    public void copy(File src, File dst) throws IOException {
        // Copies src to dst in 1024-byte chunks, overwriting dst. The streams are closed after the
        // loop finishes.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Listen for set wallpaper and sharing results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The interstitial chance applies to every result, including cancelled choosers; the
        // toasts need RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (Utils.randInt(1, 5) == 3) {
            // show admob
            adHelper.showInterstitial();
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETWALLPAPER) {
                Toast.makeText(ViewPhotoFavoriteActivity.this, "Set wallpaper success.", Toast.LENGTH_LONG).show();
            } else if (requestCode == REQUEST_CODE_SHARE) {
                Toast.makeText(ViewPhotoFavoriteActivity.this, "Shared Success.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sharing a picture.
     *
     * @param file : File picture
     */
    private void shareImage(File file) {
        // Shared as image/jpeg through a FileProvider content URI; the grant flags let the
        // receiving app open it.
        Uri URI = FileProvider.getUriForFile(ViewPhotoFavoriteActivity.this, "com.eldalia.wallpaperspro.provider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, URI);
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Share photo"), REQUEST_CODE_SHARE);
    }

    /**
     * Dismiss Dialog Download when app close.
     */
    private void dismissProgressDialog() {
        // Each link is null-checked, so this is a no-op when no download was started or its dialog
        // is already gone.
        if (downloadImageTask != null) {
            if (downloadImageTask.getDialog() != null) {
                if (downloadImageTask.getDialog().isShowing()) {
                    downloadImageTask.getDialog().dismiss();
                }
            }
        }
    }

    /**
     * An interstitial is offered on leaving, and the pending interstitial request is removed so
     * that it cannot fire after exit.
     */
    @Override
    public void onBackPressed() {
        if (adHelper != null) {
            adHelper.showInterstitial();
        }

        if (handler != null) {
            handler.removeCallbacks(runRequestAds);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // adHelper is null-checked because these callbacks can run when setup did not complete.
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }


    @Override
    public void onPause() {
        // Ads are paused before the activity itself pauses.
        if (adHelper != null) {
            adHelper.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only the completion dialog is closed here; the download dialog is closed in onDestroy.
        if (alertDialogCompleted != null && alertDialogCompleted.isShowing()) {
            alertDialogCompleted.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removed again for exits that skip onBackPressed. dismissProgressDialog stops the
        // download dialog from outliving the activity.
        handler.removeCallbacks(runRequestAds);
        if (adHelper != null) {
            adHelper.destroy();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Whether the write storage permission is granted
     */
    private boolean checkgrantedWritePermission() {
        // True only when WRITE_EXTERNAL_STORAGE is granted at the moment of the call.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when already granted. Otherwise it shows a rationale snackbar whose ENABLE
     * action requests the permission, or requests it at once. Both paths report to
     * onRequestPermissionsResult with REQUEST_PERMISSIONS.
     */
    private void checkPermission() {
        int writePermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermissionStatus != PackageManager.PERMISSION_GRANTED) {   // not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(ViewPhotoFavoriteActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_PERMISSIONS);
                                    }
                                }).show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * A grant changes nothing here, so the user taps the action again. A denial or an empty result
     * offers a link to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted.
                } else {
                    // The snackbar stays until dismissed, and its ENABLE action opens the settings
                    // page.
                    Snackbar.make(findViewById(android.R.id.content), "Enable Permissions from settings", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent myAppSettings = new Intent();
                                            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                            // The "package:" URI selects this app's details
                                            // screen.
                                            myAppSettings.setData(Uri.parse("package:" + getPackageName()));
                                            // The settings screen opens in its own task, leaves no
                                            // history entry and stays out of recents.
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(myAppSettings);
                                        }
                                    }).show();
                }
                return;
            }
        }
    }
}
