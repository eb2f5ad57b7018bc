package com.lanvenix.android.waterchecker.feeds;

/**
 * One wave station from the feed, with its reading as the feed gives it.
 */
public class BeanWave extends BeanStation {

	private String mWave;

	public String getmWave() {
		return mWave;
	}

	public void setmWave(String mWave) {
		this.mWave = mWave;
	}
}
