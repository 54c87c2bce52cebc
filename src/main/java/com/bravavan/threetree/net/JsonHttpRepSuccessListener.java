/*
 * Result callback: onRequsetSuccess receives the converted payload when RESULTCODE is 200, and
 * onRequestFail receives any other code with its RESON text.
 */
package com.bravavan.threetree.net;

/**
 * 成功访问服务器后的监听，使用在指定了转换类型的时候 此回调会在status是正确的时候，在json转换正确的条件下返回业务部分BeanClass对象
 * 此回调也会在错误回调中返回错误的详细信息
 *
 * @param <T>
 */
public interface JsonHttpRepSuccessListener<T>
{
	public void onRequsetSuccess(T t, String description);
	
	public void onRequestFail(int statusCode, String description);

}
