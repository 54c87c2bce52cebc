/*
 * Three public string fields for a result code, a type and a reason.
 */
package com.bravavan.threetree.response;

public class BaseResponse {
	public String RESULTCODE;
	public String TYPE;
	public String RESON;
}
