/*
 * A list of market orders in rows with a total; each order has its type, status, amount, image and
 * nested goods list.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMarketOrderListResponse {
	public ArrayList<MarketOrder> rows;
	public int total;

	public static class MarketOrder implements Serializable {
		public long add_time;
		public String order_type;
		public String order_status;
		public double order_amount;
		public String order_sn;
		public String img;
		public String id;
		/**
		 * Goods is Serializable, so an order serializes with its goods.
		 */
		public ArrayList<Goods> goodsList;

	}

	public static class Goods implements Serializable {
		public String id;
		public String goods_name;
		public double market_price;

		public String goods_img;
		public String goods_sn;
	}
}
