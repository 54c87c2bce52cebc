/*
 * One goods item in full: identity, description, category, stock and sales counts, weight, three
 * prices and two image fields.
 */
package com.bravavan.threetree.response;

public class GetGoodsDetailsResponse {
	public String id;
	public String goods_standard;
	public double goods_weight;
	public String goods_desc;
	public String goods_name;
	public double shop_price;
	public double market_price;
	public String goods_category;
	public String goods_brief;
	public int inventory;
	public int salenum;
	public String goods_sn;
	/**
	 * 优惠价
	 */
	public double promote_price;

	public String goods_img;

	public String goods_thumb;
}
