/*
 * Stand-in for the segmented-control library's SegmentedRadioGroup, which no registry serves:
 * a RadioGroup; the segment styling is left out.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
