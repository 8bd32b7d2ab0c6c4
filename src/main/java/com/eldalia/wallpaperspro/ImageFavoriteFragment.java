/*
 * Shows one favorite image in a zoomable photo view inside a fragment. newInstance puts the
 * ImageItem into the arguments bundle, onCreate reads it back, and onCreateView inflates the
 * layout and keeps the photo view. onActivityCreated then loads the item's detail URL with
 * Picasso, but only when the host is ViewImageFavoriteActivity. If the host also implements
 * OnPhotoTapListener, taps on the photo go to it.
 */
package com.eldalia.wallpaperspro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFavoriteFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private ImageItem mImageItem;
	private RecyclingPhotoView mImageView;
	boolean isSet = false;

	public static ImageFavoriteFragment newInstance(ImageItem image) {
		final ImageFavoriteFragment f = new ImageFavoriteFragment();

		final Bundle args = new Bundle();
		// ImageItem is Serializable, so it can travel in the arguments bundle, which the fragment
		// gets back when it is recreated.
		args.putSerializable(IMAGE_DATA_EXTRA, image);
		f.setArguments(args);

		return f;
	}

	// Override Methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If there are no arguments, mImageItem stays null. onActivityCreated then dereferences it
		// whenever the host is ViewImageFavoriteActivity.
		mImageItem = getArguments() != null ? (ImageItem) getArguments()
				.getSerializable(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (RecyclingPhotoView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mImageView is already set before Picasso loads into it.
		if (ViewImageFavoriteActivity.class.isInstance(getActivity()))
			Picasso.with(getActivity()).load(mImageItem.getUrlDetail())
					.into(mImageView);

		// Set OnPhotoTapListener if activity is attach to
		if (PhotoViewAttacher.OnPhotoTapListener.class.isInstance(getActivity()))
			mImageView.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) getActivity());
	}

}
