/*
 * Immutable holder for a category's name, image path and id, read by GridViewAdapter for each
 * cell's icon and label.
 */
package com.bravavan.threetree.response;

/**
 * 首页服务分类
 */
public class Model {
	private String name;
	private String img;
	private String id;

	public Model(String name, String img, String id) {
		this.name = name;
		this.img = img;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getId() {
		return id;
	}
}
