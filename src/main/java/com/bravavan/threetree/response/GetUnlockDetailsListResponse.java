/*
 * A list of unlock records in rows with a total; each has codes, order ids, and double point and
 * freeze values.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUnlockDetailsListResponse {
	public ArrayList<UnlockDetails> rows;
	public int total;

	public static class UnlockDetails implements Serializable {
		public String vocode;
		public String status;
		public String iocode;
		public String oid;
		public String order_sn;
		public double integralval;
		public double freezeval;
		/**
		 * 解冻时间
		 */
		public long addtime;

		/**
		 * Kept apart from addtime; both are longs.
		 */
		public long add_time;
	}
}
