/*
 * Plain holder for one interstitial ad: title, description, image link, package name, download
 * text and a numeric rating.
 */
package com.eldalia.wallpaperspro;

public class InterAdItem {
	private String mTitle;
	private String mDescription;
	private String mLink;
	private String mPackage;
	private String mDownload;
	private int mRate;

	public void setLink(String url) {
		mLink = url;
	}

	public void setPackage(String pack) {
		mPackage = pack;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDescription(String des) {
		mDescription = des;
	}

	public String getLink() {
		return mLink;
	}

	public String getPackage() {
		return mPackage;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDownloadAd(String download) {
		mDownload = download;
	}

	public void setRateAd(String rate) {
		// parseInt throws NumberFormatException on null or non-numeric text. InterAdsActivity only
		// shows an image for ratings 8, 9 and 10.
		mRate = Integer.parseInt(rate);
	}

	public String getDownloadAd() {
		return mDownload;
	}

	public int getRateAd() {
		return mRate;
	}
}
