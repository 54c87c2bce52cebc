package com.bravavan.threetree.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours a view behind the translucent status bar and tells the bar's height.
 */
public class SystemBarTintManager {

	private SystemBarConfig mConfig;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mConfig = new SystemBarConfig(activity.getResources());
		mStatusBarTintView = new View(activity);
		mStatusBarTintView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						mConfig.getStatusBarHeight(), Gravity.TOP));
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	public static class SystemBarConfig {

		private int mStatusBarHeight;

		private SystemBarConfig(Resources res) {
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}
	}
}
