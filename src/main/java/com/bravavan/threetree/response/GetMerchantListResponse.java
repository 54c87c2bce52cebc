/*
 * A list of merchants, each with an int service id, names, address, image and a distance held as
 * text.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMerchantListResponse {
	public ArrayList<MerchantList> data;

	public static class MerchantList implements Serializable {
		public int serveid;
		/**
		 * 距离
		 */
		public String distance;
		public String img;
		public String shopsname;
		public String spid;
		public String address;
		public String servename;
	}
}
