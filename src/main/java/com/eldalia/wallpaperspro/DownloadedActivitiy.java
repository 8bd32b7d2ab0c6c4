package com.eldalia.wallpaperspro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.eldalia.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The downloaded wallpapers: the files of Utils.FOLDER_MAIN, newest first. Opened "offline" (the
 * server could not be reached) it requests no ads.
 */
public class DownloadedActivitiy extends AppCompatActivity {
	private AdHelper adHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_auto_manager);
		setTitle("Downloaded");

		ArrayList<ImageItem> listFile = new ArrayList<>();
		File[] files = new File(Utils.FOLDER_MAIN).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					ImageItem imageItem = new ImageItem();
					imageItem.setUrl(file.getPath());
					imageItem.setLastModified(file.lastModified());
					listFile.add(imageItem);
				}
			}
		}
		Collections.sort(listFile, new AutoChangeAddActivity.NewestFirstComparator());
		AdapterPhotoFavorite adapter = new AdapterPhotoFavorite(this, listFile);
		adapter.setIsDownloadManager();
		((GridView) findViewById(R.id.layoutautomanager_gridView)).setAdapter(adapter);

		if (!getIntent().getBooleanExtra("offline", false)) {
			adHelper = new AdHelper(this);
			adHelper.setupAdBanner((RelativeLayout) findViewById(R.id.layoutautomanager_banner), false);
			adHelper.showBanner();
		}
	}

	@Override
	protected void onDestroy() {
		if (adHelper != null) {
			adHelper.destroy();
		}
		super.onDestroy();
	}
}
