/*
 * Holds one menu category and the dishes filed under it; the dish list starts empty and is filled
 * through the list getAllDishInfos returns, since there is no setter.
 */
package com.dalnolor.dishes.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品类别. A top category's parent code is its own code.
 */
public class DishCategoryInfo {
	private String dishCategoryCode;
	private String dishCategoryName;
	private String parentCode;
	private int index;
	private List<DishInfo> allDishInfos = new ArrayList<DishInfo>();

	public DishCategoryInfo(String code, String name, String parentCode, int index) {
		this.dishCategoryCode = code;
		this.dishCategoryName = name;
		this.parentCode = parentCode;
		this.index = index;
	}

	public String getDishCategoryCode() {
		return dishCategoryCode;
	}

	public String getDishCategoryName() {
		return dishCategoryName;
	}

	public String getParentCode() {
		return parentCode;
	}

	public int getIndex() {
		return index;
	}

	public List<DishInfo> getAllDishInfos() {
		// The live list, not a copy.
		return allDishInfos;
	}
}
