/*
 * Failure callback; isNoNet true means no response arrived, and the status is then -1.
 */
package com.bravavan.threetree.net;

import java.util.Map;

/**
 * http请求失败的监听方式
 */
public interface JsonHttpRepFailListener
{
	public void onError(boolean isNoNet,int httpStatusCode,byte[] rawData,Map<String,String> httpHeaders);
}
