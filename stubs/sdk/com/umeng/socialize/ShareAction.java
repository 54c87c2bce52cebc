// Stand-in for Umeng social share (com.umeng.socialize.ShareAction): no share app here, open() reports cancelled.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private SHARE_MEDIA[] list;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.list = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * withMedia ignores its argument, unlike Umeng, whose share carries the given web link.
	 */
	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public void open() {
		if (listener != null) {
			listener.onCancel(list != null && list.length > 0 ? list[0] : null);
		}
	}
}
