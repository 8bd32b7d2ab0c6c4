/*
 * Holds one image's metadata: id, size, full, thumbnail and detail URLs, download and like flags,
 * file type, display name and last-modified time. Both setTypeImage and setName work from the URL,
 * so setUrl must be called first. setTypeImage must run before setName, because the name ends with
 * the type.
 */
package com.eldalia.wallpaperspro;

import java.io.Serializable;

public class ImageItem implements Serializable{
	private static final long serialVersionUID = -7582192230246530448L;
	private int mId;
	private int mWidth;
	private int mHeight;
	private String mTitle;
	private String mUrl;
	private String mThumb;
	private String mUrlDetail;
	private String mName;
	private boolean mDownloaded;
	private boolean mLike;
	private String mTypeImage;
	private long mLastModified;

	/**
	 * This writes mName, the same field that setName later overwrites with a derived value.
	 */
	public void setTitleDatabase(String title) {
		mName = title;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setUrlThumb(String url) {
		mThumb = url;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * Takes an int flag; only 1 gives true, and any other value gives false.
	 */
	public void setDownloaded(int value) {
		mDownloaded = (value == 1);
	}

	public void setLike(int value) {
		mLike = (value == 1);
	}

	public int getId(){
		return mId;
	}
	
	public String getUrlThumb() {
		return mThumb;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public boolean getDownloaded() {
		return mDownloaded;
	}
	
	public boolean getLike() {
		return mLike;
	}

	public void setUrlDetail(String url) {
		mUrlDetail = url;
	}
	public String getUrlDetail(){
		return mUrlDetail;
	}
	
	public void setTypeImage(){
		// Keeps the extension including its dot, so ".../photo_b.jpg" gives ".jpg". A URL with no
		// dot makes lastIndexOf return -1, and substring then throws.
		mTypeImage = getUrl().substring(getUrl().lastIndexOf("."),getUrl().length());
	}
	
	public String getTypeImage(){
		return mTypeImage;
	}
	
	public void setName(){
		// Takes the last path segment and drops its last 6 characters, so "12345_b.jpg" becomes
		// "12345". It passes that to FlickrHelper.MD5, keeps the first 12 characters of the result
		// and appends the type.
		mName = FlickrHelper.MD5(getUrl().substring(getUrl().lastIndexOf("/")+1, getUrl().length()-6)).substring(0,12)+getTypeImage();
	}
	
	public String getName(){
		return mName;
	}
	
	public void setLastModified(long modified){
		mLastModified = modified;
	}
	
	public long getLastModified(){
		return mLastModified;
	}
}
