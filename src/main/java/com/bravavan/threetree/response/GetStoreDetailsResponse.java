/*
 * A list of store detail records, each with id, code, name, area, image, sale type, two phone
 * fields and a distance held as text.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStoreDetailsResponse {

	public ArrayList<StoreDetails> data;

	public static class StoreDetails implements Serializable {
		public String id;
		public String phone;
		/**
		 * 距离：千米
		 */
		public String distance;
		public String saletype;
		public String storearea;
		public String storecode;
		public String storeimg;
		/**
		 * 座机
		 */
		public String telephone;
		public String storename;
	}
}
