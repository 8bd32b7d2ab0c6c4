package com.eldalia.wallpaperspro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the detail image of the ImageItem handed over as "imageItem", in an ImageFavoriteFragment.
 */
public class ViewImageFavoriteActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ImageItem item = (ImageItem) getIntent().getSerializableExtra("imageItem");
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ImageFavoriteFragment.newInstance(item))
					.commit();
		}
	}
}
