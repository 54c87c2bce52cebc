/*
 * Order summary: code, note, invoice name, item count, total amount and fee, with a nested
 * Serializable address.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;

public class SubmitOrderResponse {
	/**
	 * 运费
	 */
	public double fee;
	public String NOTE;
	/**
	 * 发票人名称
	 */
	public String INVPAY;
	public String ordercode;
	/**
	 * 一共几件商品
	 */
	public int totalnum;
	public double totalamount;
	public Address address;

	public static class Address implements Serializable {
		public String consignee;
		public String mobile;
		public String address;
	}
}
