/*
 * A list of orders with a total; each order carries codes, status fields and many double amounts
 * for vouchers, points, freezing and progress.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOrderListResponse {
	public int total;
	public ArrayList<Order> rows;

	public static class Order implements Serializable {
		public double order_vouchers;
		public String vocode;
		public String status;
		public String sellStatus;
		public double order_integral;
		public double withdraw;
		public double freeze_vouchers;
		public String order_sn;
		public String id;
		public double order_amount;
		/**
		 * 冻结
		 */
		public double freeze;
		/**
		 * 解冻
		 */
		public double unfreeze;

		/**
		 * Progress is a double, and no range for it is set here.
		 */
		public double progress;
		public String iocode;
		public String intype;
		/**
		 * 冻结总积分
		 */
		public double freeze_lv;
	}

}
