/*
 * A list of deal orders in data with an int total; each holds status, codes, amounts, discount and
 * a long trade time.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDealOrderListResponse {
	public ArrayList<DealOrder> data;
	public int total;

	public static class DealOrder implements Serializable {
		public String status;
		public double progress;
		public double discount;
		public String buid;
		public String ordercode;
		public double order_amount;
		public long trade_time;
		public double saleprice;
	}
}
