package com.bravavan.threetree.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller with one fixed duration, put into a ViewPager in place of its own.
 */
public class FixedSpeedScroller extends Scroller {

	private static int mDuration = 500;

	public FixedSpeedScroller(Context context) {
		super(context, new DecelerateInterpolator());
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public static void setmDuration(int duration) {
		mDuration = duration;
	}

	public static void setViewPagerSpeed(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new FixedSpeedScroller(viewPager.getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
