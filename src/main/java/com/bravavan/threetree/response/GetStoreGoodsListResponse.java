/*
 * A list of store goods: name, two images, double prices, and stock, weight and vouchers as text.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStoreGoodsListResponse {
	public ArrayList<StoreGoods> data;

	public static class StoreGoods implements Serializable {
		public String id;
		public double shop_price;
		public String goods_standard;
		public double market_price;
		/**
		 * Stock is text here but an int in other goods items.
		 */
		public String inventory;
		public String love_voucher;
		public String goodssmall_img;
		public String goods_img;
		public String goods_weight;
		public String voucher;
		public String goods_name;
	}
}
