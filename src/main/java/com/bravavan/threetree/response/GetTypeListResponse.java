/*
 * A list of categories, each a name and an id string, plus an int total.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTypeListResponse {
	public ArrayList<Category> category;
	public int total;

	public static class Category implements Serializable {
		public String cat_name;
		public String goods_category;
	}
}
