/*
 * Holds the menu in memory for DBOperator.load to fill and the screens to query. Categories,
 * dishes, flavors, set-meal groups and caipu live in final lists that clearDishesData empties in
 * place, while the sellout and fuZhi lists are swapped for new ones. Lookups are linear scans by
 * id or code, and dishes are linked to their category and to set-meal groups as they are added, so
 * the order of the add calls matters.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.vo.CaiPu;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FaSetMealInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.SelloutInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The menu in memory. A reload refills these same lists, because screens keep the store.
 */
public class DishesDataStore implements IDishesDataStore {
	private final List<DishCategoryInfo> categoryInfos = new ArrayList<DishCategoryInfo>();
	private final List<DishInfo> dishInfos = new ArrayList<DishInfo>();
	private final List<FlavorInfo> flavorInfos = new ArrayList<FlavorInfo>();
	private final List<SetMealGroup> setMealGroups = new ArrayList<SetMealGroup>();
	private final List<CaiPu> caipuInfos = new ArrayList<CaiPu>();
	/**
	 * Replaced rather than filled: setAllSelloutInfos keeps the caller's list itself, and
	 * clearDishesData puts in a new empty one, so a list held elsewhere keeps its old content.
	 */
	private List<SelloutInfo> selloutInfos = new ArrayList<SelloutInfo>();
	private List<DeskDishInfo> fuZhiDishInfos = new ArrayList<DeskDishInfo>();

	/** One group of a set meal: its candidate dishes, the first being the default. */
	private static class SetMealGroup {
		String setMealId;
		String groupId;
		float qty;
		boolean canReplace;
		int position;
		/**
		 * Filled by addSetMealItem in load order, which getFaSetMealInfos keeps.
		 */
		List<DishInfo> dishes = new ArrayList<DishInfo>();
	}

	public void clearDishesData() {
		categoryInfos.clear();
		dishInfos.clear();
		flavorInfos.clear();
		setMealGroups.clear();
		caipuInfos.clear();
		selloutInfos = new ArrayList<SelloutInfo>();
		fuZhiDishInfos = new ArrayList<DeskDishInfo>();
	}

	public void addCategory(DishCategoryInfo category) {
		categoryInfos.add(category);
		// Re-sorted with CategoryComparator after every add, so the list stays ordered while
		// loading.
		Collections.sort(categoryInfos, new CategoryComparator());
	}

	/** Adds the dish to the menu and to its category. */
	public void addDish(DishInfo dish) {
		dishInfos.add(dish);
		// The category must be added first; a dish whose code matches none stays in dishInfos but
		// in no category's list.
		DishCategoryInfo category = getDishCategoryInfo(dish.getCategoryCode());
		if (category != null)
			category.getAllDishInfos().add(dish);
	}

	public void addFlavor(FlavorInfo flavor) {
		flavorInfos.add(flavor);
	}

	public void addSetMealGroup(String setMealId, String groupId, float qty, boolean canReplace, int position) {
		SetMealGroup group = new SetMealGroup();
		group.setMealId = setMealId;
		group.groupId = groupId;
		group.qty = qty;
		group.canReplace = canReplace;
		group.position = position;
		setMealGroups.add(group);
	}

	public void addSetMealItem(String groupId, String dishId) {
		DishInfo dish = getDishInfo(dishId);
		// An id shared by several groups puts the dish in each; an unknown dish id adds nothing.
		for (SetMealGroup group : setMealGroups) {
			if (group.groupId.equals(groupId) && dish != null)
				group.dishes.add(dish);
		}
	}

	public void addCaipu(CaiPu caipu) {
		caipuInfos.add(caipu);
	}

	@Override
	public List<DishCategoryInfo> getAllDishCategoryInfos() {
		return categoryInfos;
	}

	@Override
	public DishCategoryInfo getDishCategoryInfo(String code) {
		for (DishCategoryInfo category : categoryInfos) {
			if (category.getDishCategoryCode().equals(code))
				return category;
		}
		return null;
	}

	@Override
	public int getAllDishesPages() {
		// Ceiling division: with 25 dishes and 12 per page, (25 + 11) / 12 = 3 pages; no dishes
		// gives 0.
		return (dishInfos.size() + Constants.DISHES_PER_PAGE - 1) / Constants.DISHES_PER_PAGE;
	}

	@Override
	public DishInfo getDishInfo(String id) {
		// Linear scan; the first dish with that id wins.
		for (DishInfo dish : dishInfos) {
			if (dish.getId().equals(id))
				return dish;
		}
		return null;
	}

	@Override
	public List<DishInfo> getDishInfosByCategory(String code) {
		DishCategoryInfo category = getDishCategoryInfo(code);
		return category == null ? new ArrayList<DishInfo>() : category.getAllDishInfos();
	}

	@Override
	public List<DishInfo> getDishInfosByQCode(String qCode) {
		List<DishInfo> found = new ArrayList<DishInfo>();
		for (DishInfo dish : dishInfos) {
			// Substring match on quick code, name or id; an empty query matches every dish.
			if (dish.getqCode().contains(qCode) || dish.getName().contains(qCode)
					|| dish.getId().contains(qCode))
				found.add(dish);
		}
		return found;
	}

	@Override
	public DishInfo getDishInfoNext(String id) {
		// An unknown id makes getDishInfo return null, indexOf gives -1 and the result is null;
		// the last dish also has no next.
		int i = dishInfos.indexOf(getDishInfo(id));
		return i >= 0 && i + 1 < dishInfos.size() ? dishInfos.get(i + 1) : null;
	}

	@Override
	public DishInfo getDishInfoPrev(String id) {
		int i = dishInfos.indexOf(getDishInfo(id));
		// Index 0 and an unknown id, which gives -1, both return null.
		return i > 0 ? dishInfos.get(i - 1) : null;
	}

	@Override
	public List<FlavorInfo> getAllFlavorInfos() {
		return flavorInfos;
	}

	@Override
	public List<FlavorInfo> getFlavorInfosByCode(String qCode, List<FlavorInfo> src) {
		List<FlavorInfo> found = new ArrayList<FlavorInfo>();
		for (FlavorInfo flavor : src) {
			// Filters the given src rather than the store's list, so a caller can narrow an
			// earlier result.
			if (flavor.getqCode().contains(qCode) || flavor.getName().contains(qCode))
				found.add(flavor);
		}
		return found;
	}

	@Override
	public void editFlavorInfo(FlavorInfo oldF, FlavorInfo newF) {
		// Found by equals; only the selected flag is copied across, and a flavor not in the list
		// changes nothing.
		int i = flavorInfos.indexOf(oldF);
		if (i >= 0)
			flavorInfos.get(i).setSelected(newF.isSelected());
	}

	@Override
	public void clearSelectedFlavor() {
		for (FlavorInfo flavor : flavorInfos)
			flavor.setSelected(false);
	}

	@Override
	public List<FaSetMealInfo> getFaSetMealInfos(String setMealDishId) {
		List<FaSetMealInfo> groups = new ArrayList<FaSetMealInfo>();
		for (SetMealGroup group : setMealGroups) {
			if (!group.setMealId.equals(setMealDishId))
				continue;
			List<DeskDishInfo> dishes = new ArrayList<DeskDishInfo>();
			// Each call builds new DeskDishInfo objects, so two results never share their lines.
			for (DishInfo dish : group.dishes)
				dishes.add(new DeskDishInfo(dish));
			groups.add(new FaSetMealInfo(group.groupId, dishes, group.qty, group.canReplace, group.position));
		}
		return groups;
	}

	@Override
	public List<SelloutInfo> getAllSelloutInfos() {
		return selloutInfos;
	}

	@Override
	public void setAllSelloutInfos(List<SelloutInfo> selloutInfos) {
		this.selloutInfos = selloutInfos;
	}

	@Override
	public int hasDishSellOut(String dishId) {
		// Returns the quantity of the first matching entry, or -1 when the dish is not listed.
		for (SelloutInfo sellout : selloutInfos) {
			if (sellout.getDishInfoID().equals(dishId))
				return sellout.getSelloutQty();
		}
		return -1;
	}

	@Override
	public List<CaiPu> getCaipuInfos() {
		return caipuInfos;
	}

	@Override
	public List<DeskDishInfo> getmFuZhiDishInfos() {
		return fuZhiDishInfos;
	}

	@Override
	public void setmFuZhiDishInfos(List<DeskDishInfo> dishInfos) {
		fuZhiDishInfos = dishInfos;
	}
}
