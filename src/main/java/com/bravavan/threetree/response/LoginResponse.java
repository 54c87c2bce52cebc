/*
 * A token string, an int id and an int total.
 */
package com.bravavan.threetree.response;

public class LoginResponse {
	public String TOKEN;
	public int id;
	/**
	 * 购物车总数
	 */

	public int total;
}
