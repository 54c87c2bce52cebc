/*
 * A total plus a list of entries holding only a store name and area.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStoresListResponse {
	public int total;
	/**
	 * 商圈
	 */
	public ArrayList<StoresList> data;

	public static class StoresList implements Serializable {
		public String storename;
		public String storearea;

	}
}
