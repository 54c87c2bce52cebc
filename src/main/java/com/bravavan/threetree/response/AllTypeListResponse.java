/*
 * Holds a two-level category tree: a list of top categories, each owning its own list of child
 * categories.
 */
package com.bravavan.threetree.response;

import java.io.Serializable;
import java.util.ArrayList;

public class AllTypeListResponse {

	public ArrayList<BigType> data;

	public static class BigType implements Serializable {
		public String goods_category;
		public String cat_name;
		/**
		 * SmallType is Serializable too, so a BigType serializes together with its children.
		 */
		public ArrayList<SmallType> children;
	}

	public static class SmallType implements Serializable {
		/**
		 * 图片
		 */
		public String template_file;
		public String child_category;
		public String cat_name;
	}
}
