/*
 * A list of collected goods in rows plus an int total, each with prices, stock and sales.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCollectionListResponse {
	public  ArrayList<Collection> rows;
	public int total;

	public static class Collection implements Serializable{
		public String id;
		public String goods_standard;
		public String goodsproperty;
		/**
		 * Held as a String here, where the cart item uses a double.
		 */
		public String goods_weight;
		public String goods_name;
		public double shop_price;
		public double market_price;
		public int inventory;
		public int salenum;
		public String goods_img;
	}
}
