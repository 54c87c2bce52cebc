/*
 * A list of coupon kinds with names, a double price and string counts.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCouponListResponse {
	public ArrayList<Data> data;

	public static class Data implements Serializable {
		public String id;
		public String couname;
		public String ontime;
		public double price;
		/**
		 * 已被使用的券
		 */
		public String salenum;
		/**
		 * 总数
		 */
		public String totalnum;
	}
}
