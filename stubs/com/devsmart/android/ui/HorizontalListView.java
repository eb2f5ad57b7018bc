/*
 * Stand-in for the devsmart HorizontalListView, which no registry serves: a horizontal
 * AdapterView, here the framework's Gallery, which does the adapter, selection and item clicks.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
