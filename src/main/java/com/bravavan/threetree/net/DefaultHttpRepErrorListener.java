/*
 * Fallback failure handler that doPost creates when the caller passes no failure listener: it
 * ignores the status, body and headers and always shows the same long toast.
 */
package com.bravavan.threetree.net;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

/**
 * 默认的网络请求失败处理方式 ，会有 状态码，http头部，响应内容等等
 * 在status是200的时候，也会有json格式转换失败导致的错误回调，此时状态码为200
 */
public class DefaultHttpRepErrorListener implements JsonHttpRepFailListener
{
	private Context mContext;

	public DefaultHttpRepErrorListener(Context context)
	{
		this.mContext=context;
	}
	@Override
	public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
			Map<String, String> httpHeaders)
	{
        Toast.makeText(mContext, "网络不稳定，操作失败", Toast.LENGTH_LONG).show();
	}

}
