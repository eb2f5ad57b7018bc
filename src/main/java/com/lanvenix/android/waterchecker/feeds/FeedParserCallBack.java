package com.lanvenix.android.waterchecker.feeds;

/**
 * Told on the UI thread once a FeedParser request has filled its lists.
 */
public interface FeedParserCallBack {

	void didFinishedFeeding();
}
