package com.bravavan.threetree.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height ListView inside a list row.
 */
public class WrapListView extends MyListView {

	public WrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
