package com.eldalia.wallpaperspro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Main screen: the first page of the selected category, handed over by the splash as "firstPage",
 * as a grid of thumbnails above the main banner.
 */
public class MainActivity extends AppCompatActivity {
	private AdHelper adHelper;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_auto_manager);
		ArrayList<ImageItem> firstPage = (ArrayList<ImageItem>) getIntent().getSerializableExtra("firstPage");
		GridView gridView = (GridView) findViewById(R.id.layoutautomanager_gridView);
		gridView.setAdapter(new AdapterPhotoFavorite(this, firstPage));

		adHelper = new AdHelper(this);
		adHelper.setupAdBanner((RelativeLayout) findViewById(R.id.layoutautomanager_banner), true);
		adHelper.showBanner();
	}

	@Override
	protected void onDestroy() {
		adHelper.destroy();
		super.onDestroy();
	}
}
