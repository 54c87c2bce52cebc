/*
 * One order in full: payment and shipping notes, status, type, totals and fees as doubles, a
 * nested address and a goods list.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The whole graph is Serializable, Addr and Goods included, and the fixed serialVersionUID keeps
 * older streams readable after fields are added.
 */
public class GetOrderDetailsResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 支付方式
	 */
	public String pay_note;
	/**
	 * 快递方式
	 */
	public String shipping_name;
	public String order_status;
	/**
	 * 订单类型
	 */
	public String extension_code;
	public String inv_payee;

	/**
	 * 商品总数
	 */
	public int totalNumber;
	/**
	 * 实际支付
	 */
	public double order_amount;
	/**
	 * 支付费用
	 */
	public double pay_fee;
	/**
	 * Held apart from order_amount; nothing here derives one from the other.
	 */
	public double goods_amount;
	/**
	 * 运费
	 */
	public double shipping_fee;
	public double card_fee;
	/**
	 * 购物券
	 */
	public double pay_vouchers;
	public double integral;
	public Addr addrMap;
	public ArrayList<Goods> goodsList;
	public static class Addr implements Serializable {
		public String consignee;
		public String mobile;
		public String address;
	}

	public static class Goods implements Serializable {
		public String goods_standard;
		public String goodsproperty;
		/**
		 * 已出售
		 */
		public int salenum;
		public String goods_img;
		public String goods_name;
		/**
		 * 商品重量
		 */
		public double goods_weight;
		public String goods_sn;
		/**
		 * 单价
		 */
		public double market_price;
		/**
		 * 数量
		 */
		public int goods_number;
	}
}
