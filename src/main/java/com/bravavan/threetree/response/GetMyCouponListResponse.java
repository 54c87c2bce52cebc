/*
 * A list of owned coupons, each with shop and coupon names, code, status, price and long added and
 * used times.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的优惠卷
 */
public class GetMyCouponListResponse {
	public ArrayList<Data> data;

	public static class Data implements Serializable {
		public String shopsname;
		public double price;
		public String tname;
		public String couname;
		public String coucode;
		public String status;
		public long addtime;
		public long usetime;
	}
}
