/*
 * Holds a list of deals plus an int total; each Deal carries its amounts and progress as doubles.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class DealListResponse {
	public ArrayList<Deal> data;
	/**
	 * 总计
	 */
	public int total;

	public static class Deal implements Serializable {
		public String id;
		public double progress;
		public String ordercode;
		public double order_amount;
		/**
		 * 折扣
		 */
		public double discount;
		public double saleprice;

	}
}
