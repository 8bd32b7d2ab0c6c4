package com.eldalia.wallpaperspro;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * One category (a Flickr photoset): its name, set id, cover link, photo count and the pages of
 * images loaded so far.
 */
public class CategoryItem {
	private String mName;
	private String mId;
	private String mThumb;
	private int mTotalPhoto;
	private boolean mCategorySpecial;
	private int mPage = 1;
	private final SparseArray<ArrayList<ImageItem>> mListImage = new SparseArray<>();

	public CategoryItem(String name, String id, String thumb, int totalPhoto) {
		mName = name;
		mId = id;
		mThumb = thumb;
		mTotalPhoto = totalPhoto;
	}

	public String getName() {
		return mName;
	}

	public String getId() {
		return mId;
	}

	public void setTotalPhoto(int total) {
		mTotalPhoto = total;
	}

	public void setCategorySpecial(boolean special) {
		mCategorySpecial = special;
	}

	/** The Flickr page (from 1) to load next. */
	public int getPage() {
		return mPage;
	}

	/** The images of page index i; an empty list when that page is not loaded. */
	public ArrayList<ImageItem> getListImage(int i) {
		return mListImage.get(i, new ArrayList<ImageItem>());
	}

	public void setListImage(int i, ArrayList<ImageItem> list) {
		mListImage.put(i, list);
	}
}
