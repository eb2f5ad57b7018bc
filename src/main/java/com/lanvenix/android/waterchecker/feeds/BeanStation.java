/*
 * Holds the fields that wave and current stations share, all as unparsed strings, with a getter
 * and setter for each; BeanWave and BeanCurrent add their own reading. Coordinates and the pin
 * color level stay text, so any caller that needs numbers must parse them itself. Setters store
 * whatever they are given, null included, with no format or range check. selected starts false and
 * changes only through setSelected.
 */
package com.lanvenix.android.waterchecker.feeds;

/**
 * One station from the feed, with the values that wave and current stations share as the feed
 * gives them, and whether it is the station selected in the main map's list.
 */
public abstract class BeanStation {

	private String mTimestamp;
	private String mTitle;
	private String mDescription;
	/**
	 * Text as received; nothing here checks that it or mLongitude is a number.
	 */
	private String mLatitude;
	private String mLongitude;
	private String mGraphurl;
	private String mGraphurlHighlight;
	private String mPinColorLevel;
	private String mImageUrl;
	private String mLink;
	/**
	 * False for every new bean until setSelected(true) marks it.
	 */
	private boolean selected;

	public String getmTimestamp() {
		return mTimestamp;
	}

	public void setmTimestamp(String mTimestamp) {
		this.mTimestamp = mTimestamp;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}

	public String getmGraphurl() {
		return mGraphurl;
	}

	public void setmGraphurl(String mGraphurl) {
		this.mGraphurl = mGraphurl;
	}

	public String getmGraphurlHighlight() {
		return mGraphurlHighlight;
	}

	public void setmGraphurlHighlight(String mGraphurlHighlight) {
		this.mGraphurlHighlight = mGraphurlHighlight;
	}

	public String getmPinColorLevel() {
		return mPinColorLevel;
	}

	public void setmPinColorLevel(String mPinColorLevel) {
		this.mPinColorLevel = mPinColorLevel;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmLink() {
		return mLink;
	}

	public void setmLink(String mLink) {
		this.mLink = mLink;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
