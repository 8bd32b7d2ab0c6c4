/*
 * Lets the user pick downloaded photos from Utils.FOLDER_MAIN in a grid and saves them as an auto
 * change set, either a new one or the existing one identified by AUTO_ID. The launching intent
 * supplies the mode and the current settings. Either onCreate or, once storage access is granted,
 * onRequestPermissionsResult scans the folder, sorts it newest first and builds the selectable
 * grid. The Done menu item opens settingsAuto only when at least two photos are chosen. Its OK
 * button writes the set and its paths through ThreeApp.dbHelper, returns the timing to the caller
 * and closes the activity.
 */
package com.eldalia.wallpaperspro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalia.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fields in capitals hold the settings read from the launch intent, and settingsAuto overwrites
 * TYPE_TIME and TYPE_CHANGE as its spinners change.
 */
public class AutoChangeAddActivity extends AppCompatActivity {
    /**
     * Regular files from the photo folder, sorted newest first; the adapter's positions index into
     * this list.
     */
    private ArrayList<ImageItem> listFile;
    private AdapterPhotoFavorite adapter;
    private AdHelper adHelper;
    /**
     * True when creating a set, false when editing the set whose id is AUTO_ID; it decides the
     * preselection and whether OK inserts or updates.
     */
    private boolean ADD_NEW = true;
    private int AUTO_ID = 0;
    private boolean RANDOM_ORDER;
    private int TIME;
    private int TYPE_TIME;
    /**
     * Play state of the edited set, written back unchanged on update; new sets are saved with play
     * status false.
     */
    private boolean STATUS = false;
    /**
     * Paths already stored for the edited set, loaded and read only when ADD_NEW is false.
     */
    private ArrayList<AutoChangeItem> listPath;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage request.
     */
    private final static int REQUEST_PERMISSIONS = 1111;
    /**
     * Target of the change: 0 home screen, 1 lock screen, 2 both, matching the order of the second
     * spinner in settingsAuto and the values the alarm receiver tests.
     */
    private int TYPE_CHANGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extra-large screens are locked to landscape and all others to portrait, requested before
        // super.onCreate and before the layout is inflated.
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_auto_manager);


        // getExtras must be non-null, so the caller has to pass a bundle; any key missing from it
        // reads as false or 0.
        ADD_NEW = getIntent().getExtras().getBoolean("add_new");
        AUTO_ID = getIntent().getExtras().getInt("autoid");
        RANDOM_ORDER = getIntent().getExtras().getBoolean("randomorder");
        TIME = getIntent().getExtras().getInt("time");
        TYPE_TIME = getIntent().getExtras().getInt("typetime");
        STATUS = getIntent().getExtras().getBoolean("status_play");
        TYPE_CHANGE = getIntent().getExtras().getInt("typechange");

        // Only an edit needs the stored paths, which drive the preselection further down.
        if (!ADD_NEW) {
            listPath = ThreeApp.dbHelper.getListPathAuto(AUTO_ID);
        }

        // Without storage permission nothing is listed here; checkPermission asks for it and
        // onRequestPermissionsResult repeats this loading once it is granted.
        if (checkgrantedWritePermission()) {
            File dirFile = new File(Utils.FOLDER_MAIN);
            if (!dirFile.exists()) {
                // A newly created folder is empty, which ends in the toast-and-finish branch
                // below.
                dirFile.mkdir();
            }
            // listFiles returns null when the directory cannot be read, and that is treated the
            // same as an empty folder.
            File[] files = dirFile.listFiles();
            listFile = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Subdirectories are skipped; each regular file becomes an ImageItem holding
                    // its path and modification time.
                    if (files[i].isFile()) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUrl(files[i].getPath());
                        imageItem.setLastModified(files[i].lastModified());
                        listFile.add(imageItem);
                    }
                }
            }


            // With no photos the activity closes without creating the adapter or ad helper, and
            // the null checks in the lifecycle methods and the Done menu item rely on that.
            if (listFile.size() == 0) {
                Toast.makeText(this, "Didn't find the downloaded photo.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Sorting before the adapter is built fixes the grid positions, so selected keys
                // map to listFile indexes in newest-first order.
                Collections.sort(listFile, new NewestFirstComparator());
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.layoutautomanager_banner);
                adHelper = new AdHelper(this);
                adHelper.setupAdBanner(bannerLayout, false);
                adHelper.showBanner();

                // The title shows the selection count and is refreshed by onListItemSelect on
                // every toggle.
                setTitle("0 selected");
                GridView gridView = (GridView) findViewById(R.id.layoutautomanager_gridView);
                adapter = new AdapterPhotoFavorite(this, listFile);
                adapter.setIsDownloadManager();
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        onListItemSelect(position);
                    }
                });

                // Preselect the photos already stored for the edited auto change
                if (!ADD_NEW) {
                    // Each file whose path equals a stored path is toggled on; stored photos no
                    // longer on disk have no match, so the selection can end up smaller than
                    // listPath.
                    for (int i = 0; i < listFile.size(); i++) {
                        for (int j = 0; j < listPath.size(); j++) {
                            if (listPath.get(j).getPath().equals(listFile.get(i).getUrl())) {
                                if (adapter.getSelectedCount() <= listPath.size()) {
                                    onListItemSelect(i);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            checkPermission();
        }

    }

    /**
     * Toggles the item at this grid position in the adapter and shows the new count in the title,
     * e.g. selecting a third photo gives "3 selected".
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);
        setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    /**
     * Builds and shows the dialog for interval, unit, order and target. OK validates the interval
     * and then saves the set, so this must only run once the adapter exists and has a selection,
     * as the Done menu item ensures.
     */
    public void settingsAuto() {
        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_auto_change_settings);
        dialog.getWindow().setLayout(Utils.WIDTH_SCREEN,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnCancel = (Button) dialog.findViewById(R.id.layoutacs_btncancel);
        Button btnOk = (Button) dialog.findViewById(R.id.layoutacs_btnok);
        final EditText edtTime = (EditText) dialog.findViewById(R.id.layoutacs_edttime);
        final Spinner spinnerType = (Spinner) dialog.findViewById(R.id.layoutacs_spinnertype);
        final SwitchCompat switchRandom = (SwitchCompat) dialog.findViewById(R.id.layoutacs_switchrandom);
        final TextView tvTimeIncorrect = (TextView) dialog.findViewById(R.id.layoutacs_tvtimeincorrect);
        final Spinner spinnerTypeChange = (Spinner) dialog.findViewById(R.id.layoutacs_spinnertypechange);
        final LinearLayout llTypeChange = (LinearLayout) dialog.findViewById(R.id.lltypechange);

        tvTimeIncorrect.setVisibility(View.INVISIBLE);

        // Unit positions 0, 1 and 2 are stored as TYPE_TIME, which the alarm receiver passes with
        // the interval to Utils.parseTypeTimeToTimer.
        List<String> list = new ArrayList<>();
        list.add("minutes");
        list.add("hours");
        list.add("days");
        // New sets default to random order; an edit replaces this with RANDOM_ORDER below.
        switchRandom.setChecked(true);

        // Positions 0, 1 and 2 become TYPE_CHANGE; the alarm receiver maps them to the system
        // wallpaper flag, the lock flag and the plain setBitmap call.
        List<String> listTypeChange = new ArrayList<>();
        listTypeChange.add("Home screen");
        listTypeChange.add("Lock screen");
        listTypeChange.add("Home and lock screens");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerType.setAdapter(dataAdapter);

        ArrayAdapter<String> dataAdapterTypeChange = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listTypeChange);
        dataAdapterTypeChange.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerTypeChange.setAdapter(dataAdapterTypeChange);

        // Separate lock screen wallpaper needs API 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Forcing 0 means sets saved on these older devices always target the home screen.
            llTypeChange.setVisibility(View.GONE);
            TYPE_CHANGE = 0;
        }

        // Prefill from the launch extras; setSelection expects TYPE_TIME and TYPE_CHANGE to be
        // valid positions from 0 to 2.
        if (!ADD_NEW) {
            edtTime.setText(TIME + "");
            switchRandom.setChecked(RANDOM_ORDER);
            spinnerType.setSelection(TYPE_TIME);
            spinnerTypeChange.setSelection(TYPE_CHANGE);
        }

        // These listeners keep the fields in step with the spinners, and OK reads the fields
        // rather than the spinners.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TYPE_TIME = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTypeChange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TYPE_CHANGE = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        switchRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty interval only makes the field focusable and leaves the dialog open
                // without showing the error text.
                if (edtTime.getText().toString().trim().length() == 0) {
                    edtTime.setFocusable(true);
                } else {
                    int time = Integer.parseInt(edtTime.getText().toString().trim());
                    // Zero is rejected and the dialog stays open with the error text visible.
                    if (time == 0) {
                        tvTimeIncorrect.setVisibility(View.VISIBLE);
                        edtTime.setFocusable(true);
                    } else {
                        // From here the input is accepted, and the dialog closes before the
                        // database writes.
                        dialog.dismiss();

                        if (ADD_NEW) {
                            AutoChangeItem autoChangeItem = new AutoChangeItem();
                            autoChangeItem.setRandomOrder(switchRandom.isChecked());
                            autoChangeItem.setTypeTimer(TYPE_TIME);
                            autoChangeItem.setTypeChange(TYPE_CHANGE);
                            autoChangeItem.setTime(time);
                            // Keys of the sparse array are grid positions, so adapter.getItem maps
                            // them back to listFile entries.
                            SparseBooleanArray checked = adapter.getSelectedIds();
                            // The title is "Auto_" followed by the current time formatted with the
                            // pattern shown.
                            autoChangeItem.setTitle("Auto_" + new SimpleDateFormat("yyyyddMM_hhmmss").format(new Date()));
                            autoChangeItem.setCount(adapter.getSelectedCount());
                            // The set's path is taken from keyAt(0), the lowest stored position,
                            // which given the sort is the newest of the marked photos.
                            autoChangeItem.setPath(adapter.getItem(checked.keyAt(0)).getUrl());
                            // The set row is inserted first because the path rows below are stored
                            // under the id it returns.
                            autoChangeItem.setId(ThreeApp.dbHelper.insertAuto(autoChangeItem));
                            autoChangeItem.setPlayStatus(false);

                            // Walks the array from its end and inserts a path row only for keys
                            // whose value is true.
                            for (int i = (checked.size() - 1); i >= 0; i--) {
                                if (checked.valueAt(i)) {
                                    ImageItem selectedItem = adapter.getItem(checked.keyAt(i));
                                    ThreeApp.dbHelper.insertPathAuto(selectedItem.getUrl(), autoChangeItem.getId());
                                }
                            }

                            // The caller receives the play state, unit and interval as "status",
                            // "typetime" and "time", together with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("status", autoChangeItem.getPlayStatus());
                            intent.putExtra("typetime", autoChangeItem.getTypeTimer());
                            intent.putExtra("time", autoChangeItem.getTime());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AutoChangeItem autoChangeItem = new AutoChangeItem();
                            autoChangeItem.setRandomOrder(switchRandom.isChecked());
                            autoChangeItem.setTypeTimer(TYPE_TIME);
                            autoChangeItem.setTypeChange(TYPE_CHANGE);
                            autoChangeItem.setTime(time);
                            // The old path rows are removed before reinserting, so the stored list
                            // matches the current selection and photos deselected here are
                            // dropped.
                            ThreeApp.dbHelper.removePathAuto(AUTO_ID);
                            SparseBooleanArray checked = adapter.getSelectedIds();
                            autoChangeItem.setId(AUTO_ID);
                            autoChangeItem.setPath(adapter.getItem(checked.keyAt(0)).getUrl());
                            autoChangeItem.setCount(adapter.getSelectedCount());
                            // STATUS from the launch intent is written back, so the edit keeps
                            // whatever play state the caller passed in.
                            autoChangeItem.setPlayStatus(STATUS);
                            // The row is updated under AUTO_ID, and its paths are then reinserted
                            // under that same id.
                            ThreeApp.dbHelper.updateAuto(autoChangeItem);
                            for (int i = (checked.size() - 1); i >= 0; i--) {
                                if (checked.valueAt(i)) {
                                    ImageItem selectedItem = adapter.getItem(checked.keyAt(i));
                                    ThreeApp.dbHelper.insertPathAuto(selectedItem.getUrl(), autoChangeItem.getId());
                                }
                            }

                            Intent intent = new Intent();
                            intent.putExtra("status", autoChangeItem.getPlayStatus());
                            intent.putExtra("typetime", autoChangeItem.getTypeTimer());
                            intent.putExtra("time", autoChangeItem.getTime());
                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * True only if WRITE_EXTERNAL_STORAGE is already granted; onCreate uses it to choose between
     * loading now and asking first.
     */
    private boolean checkgrantedWritePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale is due, the request waits behind the ENABLE action of an
     * indefinite snackbar; otherwise the system dialog is shown at once.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(AutoChangeAddActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AutoChangeAddActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(AutoChangeAddActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(AutoChangeAddActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the loading from onCreate, because the grid could not be built
                    // before access was granted.
                    File dirFile = new File(Utils.FOLDER_MAIN);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File[] files = dirFile.listFiles();
                    listFile = new ArrayList<>();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.setUrl(files[i].getPath());
                                imageItem.setLastModified(files[i].lastModified());
                                listFile.add(imageItem);
                            }
                        }
                    }


                    if (listFile.size() == 0) {
                        Toast.makeText(this, "Didn't find the downloaded photo.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Collections.sort(listFile, new NewestFirstComparator());
                        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.layoutautomanager_banner);
                        adHelper = new AdHelper(this);
                        adHelper.setupAdBanner(bannerLayout, false);
                        adHelper.showBanner();

                        setTitle("0 selected");
                        GridView gridView = (GridView) findViewById(R.id.layoutautomanager_gridView);
                        adapter = new AdapterPhotoFavorite(this, listFile);
                        adapter.setIsDownloadManager();
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                onListItemSelect(position);
                            }
                        });

                        if (!ADD_NEW) {
                            for (int i = 0; i < listFile.size(); i++) {
                                for (int j = 0; j < listPath.size(); j++) {
                                    if (listPath.get(j).getPath().equals(listFile.get(i).getUrl())) {
                                        if (adapter.getSelectedCount() < listPath.size()) {
                                            onListItemSelect(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // After a denial the snackbar's ENABLE action opens this app's system settings
                    // page, where the permission can be switched on by hand.
                    Snackbar.make(findViewById(android.R.id.content), "Enable Permissions from settings",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // adHelper is null when the activity closed for lack of photos or is still waiting for
        // permission.
        if (adHelper != null) {
            adHelper.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adHelper != null) {
            adHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_auto_done:
                // Fewer than 2 selected photos, or no grid yet (permission not granted), never
                // opens the settings dialog.
                if (adapter != null && adapter.getSelectedCount() > 1) {
                    settingsAuto();
                } else {
                    Toast.makeText(this, "Please select at least 2 photos", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_auto_edit, menu);
        return true;
    }

    // Newest files first
    public static class NewestFirstComparator implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem file1, ImageItem file2) {
            // Reading the arguments swapped sorts by modification time descending: for times 100
            // and 200, 200.compareTo(100) is positive, so the item from time 100 sorts after the
            // one from time 200.
            Long long1 = file2.getLastModified();
            Long long2 = file1.getLastModified();
            return long1.compareTo(long2);
        }
    }
}
