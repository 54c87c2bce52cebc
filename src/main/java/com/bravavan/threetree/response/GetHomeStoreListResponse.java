/*
 * A list of stores, each with id, code, name, area, image, sale type and a distance held as text.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetHomeStoreListResponse {
    public ArrayList<HomeStore> data;

    public static class HomeStore implements Serializable {
		/**
		 * 距离
		 */
		public String distance;
		public String id;
		public String storeimg;
		public String storecode;
		public String saletype;
		public String storearea;
		public String storename;
	}
}
