/*
 * Holds a list of purchase orders in rows with an int total; each order nests its own list of
 * goods lines.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetBuyOrderListResponse {
	public ArrayList<BuyOrder> rows;
	public int total;

	public static class BuyOrder implements Serializable {
		public String to_buyer;
		public long add_time;
		public double order_amount;
		public String order_sn;
		public String id;
		public String storename;
		/**
		 * Goods is Serializable too, so a BuyOrder serializes with its goods list.
		 */
		public ArrayList<Goods> goodsList;
	}

	public static class Goods implements Serializable {
		public String goods_name;
		public double market_price;
		public int goods_number;
		/**
		 * 总金额
		 */
		public double goodsAmount;
	}
}
