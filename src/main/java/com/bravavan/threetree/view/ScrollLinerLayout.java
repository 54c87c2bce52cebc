package com.bravavan.threetree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list row that scrolls sideways, at most to its last child's right edge (the delete view beyond the row).
 */
public class ScrollLinerLayout extends LinearLayout {

	public ScrollLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxScroll() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getMaxScroll())), y);
	}
}
