package com.eldalia.wallpaperspro;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The zoomable detail image of ImageFavoriteFragment.
 */
public class RecyclingPhotoView extends PhotoView {

	public RecyclingPhotoView(Context context) {
		super(context);
	}

	public RecyclingPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
