/*
 * Holds one dish type row: the constants name its table and columns, and toString prints id, name
 * and index but leaves out parentId.
 */
package com.dalnolor.dishes.vo;

public class DishTypeObj {
	public static final String TABLE_NAME = "dishes_type_info";
	public static final String TYPE_ID = "type_id";
	public static final String TYPE_NAME = "type_name";
	public static final String TYPE_INDEX = "type_index";
	public static final String PARENT_TYPE_ID = "parent_type_id";

	public String id;
	public int index;
	public String name;
	public String parentId;

	/**
	 * 重写显示方法
	 */
	@Override
	public String toString() {
		return "{id:" + id + ", name:" + name + ", index:" + index + "}";
	}
}
