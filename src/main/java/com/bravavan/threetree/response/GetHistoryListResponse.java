/*
 * A list of money records in data with a total; each entry holds amounts, status, bank, account,
 * reason and type text.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHistoryListResponse {
	public ArrayList<HistoryList> data;
	public int total;

	public static class HistoryList implements Serializable {
		public double money;
		/**
		 * 提现方式
		 */
		public String cash_type;
		/**
		 * 提现状态
		 */
		public String status;
		public String bank_name;
		public double cash_money;
		public String reason;
		/**
		 * 充值类型
		 */
		public String recharge_type;
		public String account;
		/**
		 * Creation time as a long; it reads 0 until assigned.
		 */
		public long create_date;


	}
}
