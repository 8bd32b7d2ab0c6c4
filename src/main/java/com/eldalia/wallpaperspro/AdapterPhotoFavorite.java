package com.eldalia.wallpaperspro;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of photos, one ImageViewFavorite cell each, with a multiple selection. Catalogue items show
 * their thumbnail link; downloaded files (setIsDownloadManager) show the file itself. A selected
 * cell is framed in the accent colour.
 */
public class AdapterPhotoFavorite extends BaseAdapter {
	private static final int SELECTED_FRAME = Color.rgb(255, 152, 0);
	private final Context mContext;
	private final ArrayList<ImageItem> mList;
	private final SparseBooleanArray mSelected = new SparseBooleanArray();
	private boolean mDownloadManager = false;

	public AdapterPhotoFavorite(Context context, ArrayList<ImageItem> list) {
		mContext = context;
		mList = list;
	}

	public void setIsDownloadManager() {
		mDownloadManager = true;
	}

	public void toggleSelection(int position) {
		if (mSelected.get(position)) {
			mSelected.delete(position);
		} else {
			mSelected.put(position, true);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelected.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelected;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewFavorite cell = (ImageViewFavorite) convertView;
		if (cell == null) {
			cell = new ImageViewFavorite(mContext);
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int frame = mContext.getResources().getDisplayMetrics().densityDpi / 40;
			cell.setPadding(frame, frame, frame, frame);
		}
		ImageItem item = mList.get(position);
		cell.setBackgroundColor(mSelected.get(position) ? SELECTED_FRAME : Color.TRANSPARENT);
		Glide.with(mContext).load(mDownloadManager ? item.getUrl() : item.getUrlThumb()).into(cell);
		return cell;
	}
}
