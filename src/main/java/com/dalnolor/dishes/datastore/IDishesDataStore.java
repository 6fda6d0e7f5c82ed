/*
 * Declares the menu lookups that the ordering screens read: categories and their dishes, search
 * and stepping through dishes, flavours, set-meal groups, recipes and the sold-out list. The
 * sold-out list is replaced as a whole through setAllSelloutInfos, which MainClient.getDeskDetail
 * calls each time it fetches a bill, so hasDishSellOut answers from the last fetched bill.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.vo.CaiPu;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FaSetMealInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.SelloutInfo;

import java.util.List;

/**
 * The menu: categories, dishes, flavours, set meals, recipes and the sold-out list. Lookups hand
 * out the store's own objects, so selections made on them stay in the store.
 */
public interface IDishesDataStore {
	List<DishCategoryInfo> getAllDishCategoryInfos();
	DishCategoryInfo getDishCategoryInfo(String code);
	/**
	 * The page count of the whole dish list, as the implementation pages it.
	 */
	int getAllDishesPages();
	DishInfo getDishInfo(String id);
	List<DishInfo> getDishInfosByCategory(String code);
	/**
	 * Dishes whose quick code, name or id holds the upper-case input; "" gives all dishes.
	 */
	List<DishInfo> getDishInfosByQCode(String qCode);
	/**
	 * Neighbours in the menu's order, or null at either end.
	 */
	DishInfo getDishInfoNext(String id);
	/**
	 * The dish before id in the same order as getDishInfoNext.
	 */
	DishInfo getDishInfoPrev(String id);
	List<FlavorInfo> getAllFlavorInfos();
	/**
	 * The elements of src whose quick code or name holds the input.
	 */
	List<FlavorInfo> getFlavorInfosByCode(String qCode, List<FlavorInfo> src);
	/**
	 * Writes the selection of newF to the stored flavour with the same id as oldF.
	 */
	void editFlavorInfo(FlavorInfo oldF, FlavorInfo newF);
	void clearSelectedFlavor();
	/**
	 * The groups of a set meal as fresh copies, so that a dialog may change them freely.
	 */
	List<FaSetMealInfo> getFaSetMealInfos(String setMealDishId);
	List<SelloutInfo> getAllSelloutInfos();
	/**
	 * Replaces the list as a whole; MainClient.getDeskDetail passes a new list built from the
	 * reply, empty when the reply has no sold-out entries.
	 */
	void setAllSelloutInfos(List<SelloutInfo> selloutInfos);
	/**
	 * 0 when the dish is sold out, the quantity left when it is on the sold-out list, and a
	 * negative number when it is not on that list.
	 */
	int hasDishSellOut(String dishId);
	List<CaiPu> getCaipuInfos();
	List<DeskDishInfo> getmFuZhiDishInfos();
	/**
	 * Takes and hands back the whole list of DeskDishInfo lines at once; this interface has no
	 * per-line edit.
	 */
	void setmFuZhiDishInfos(List<DeskDishInfo> dishInfos);
}
