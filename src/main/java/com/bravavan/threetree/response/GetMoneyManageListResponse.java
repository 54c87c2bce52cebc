/*
 * A balance as a double plus a list of money movements, each with content, amount, type, source
 * and a long time.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMoneyManageListResponse {
	public double user_money;

	public ArrayList<MoneyManageList> dataList;

	public static class MoneyManageList implements Serializable {
		public String content;
		public double money;
		public String type;
        public String source;
		public long create_date;
	}
}
