package com.lanvenix.android.waterchecker.feeds;

/**
 * One current station from the feed, with its reading as the feed gives it.
 */
public class BeanCurrent extends BeanStation {

	private String mCurrent;

	public String getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(String mCurrent) {
		this.mCurrent = mCurrent;
	}
}
