/*
 * Holds a list of cart lines in rows plus an int total; each Car carries name, image, prices and
 * quantity.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCarListResponse {
	public  ArrayList<Car> rows;
	public int total;

	public static class Car implements Serializable{
		public String goods_standard;
		public String goodsproperty;
		public double goods_weight;
		public String id;
		public String cid;
		public String goods_name;
		public double shop_price;
		public double market_price;
		public int goods_num;
		public String goods_img;
	}
}
