/*
 * Holds one upper-case PATH string, null until assigned.
 */
package com.bravavan.threetree.response;

public class UploadPicResponse {

	/**
	 * 图片地址
	 */
	public String PATH;
}
