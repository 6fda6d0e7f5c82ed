package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.DishCategoryInfo;

import java.util.Comparator;

/**Category comparator
 *
 */
public class CategoryComparator implements Comparator<DishCategoryInfo> {

	@Override
	/**
	 * @description compare two categories by index
	 */
	public int compare(DishCategoryInfo category1, DishCategoryInfo category2) {
		// Orders categories by ascending index; equal indexes compare as equal.
		return category1.getIndex() - category2.getIndex();
	}

}
