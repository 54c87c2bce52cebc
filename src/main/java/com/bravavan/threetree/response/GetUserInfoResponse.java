/*
 * One user profile: identity and contact text, an int id, a long birthday and double balances for
 * money, frozen money, coupons and points.
 */
package com.bravavan.threetree.response;

public class GetUserInfoResponse {
	public String user_rank;
	public double frozen_money;
	public double love_coupons;
	public String photo;
	public String idcard;
	public String sex;
	public int id;
	public String nickname;
	public String phone;
	public double user_money;
	public String iscertify;
	public String realname;
	public String address_id;
	public long birthday;
	public String introduction;
	/**
	 * 余分
	 */
	public double integral;

}
