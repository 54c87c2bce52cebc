/*
 * A list of spending orders in data with a total; each has status, shop, image, amounts and fees
 * as doubles, and long add and pay times.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOrderSpendListResponse {
	public ArrayList<SpendOrder> data;
	public int total;

	public static class SpendOrder implements Serializable {
		public String order_status;
		public long add_time;
		/**
		 * 商品金额
		 */
		public double order_amount;
		/**
		 * 支付费用
		 */
		public double pay_fee;
		/**
		 * 配送费用
		 */
		public double card_fee;
		public long pay_time;
		public String order_sn;
		public String shopsname;
		public String img;
	}
}
