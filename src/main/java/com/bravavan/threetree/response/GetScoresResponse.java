/*
 * Five double totals for current, total, frozen and unfrozen points and for vouchers.
 */
package com.bravavan.threetree.response;

public class GetScoresResponse {
	public double current_integral;
	/**
	 * 冻结
	 */
	public double freeze;
	/**
	 * 解冻
	 */
	public double unfreeze;
	public double totalintegral;
	/**
	 * 乐爱券
	 */
	public double totalVouchers;
}
