/*
 * Checks the local store after the bundled database is installed: menu, lookups and neighbours,
 * flavour editing, set meal groups, sold-out counts, clearing, settings and the dish sequence.
 * Every test starts from freshApp and installBundledData. The DataStore singleton and its dishes
 * store are kept in fields, so later reloads are checked against the same objects.
 */
package com.dalnolor.dishes.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.TestHost;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FaSetMealInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.SelloutInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store loaded from the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	private DataStore store;
	private IDishesDataStore dishes;

	@Before
	public void loadBundledData() throws Exception {
		TestHost.freshApp();
		TestHost.installBundledData();
		store = DataStore.getInstance();
		dishes = store.getDishesDataStore();
	}

	@Test
	public void loadsTwoLevelMenuIntoTheSameStore() {
		List<DishCategoryInfo> categories = dishes.getAllDishCategoryInfos();
		assertEquals("热菜", categories.get(0).getDishCategoryName());
		// The first two categories both have parent code 1, so both menu levels live in one
		// category list.
		assertEquals("1", categories.get(0).getParentCode());
		assertEquals("1", categories.get(1).getParentCode());
		assertEquals(Arrays.asList("宫保鸡丁", "水煮鱼", "麻婆豆腐"), names(dishes.getDishInfosByCategory("11")));
		DishInfo kungPao = dishes.getDishInfo("101");
		// The category list and the id lookup return the same DishInfo object, not two loaded
		// copies.
		assertSame(kungPao, dishes.getDishInfosByCategory("11").get(0));
		assertEquals("大份", kungPao.getUnits().get(0).getUnitName());
		assertEquals(2f, kungPao.getCookInfos().get(1).getPrice(), 0);
		assertEquals(Constants.DISHES_IMAGE_PATH + "dish.png", kungPao.getImageInfo().getImagePath());
		assertTrue(dishes.getDishInfo("105").isVariablePrice());
		assertTrue(dishes.getDishInfo("112").isCustom());
		assertEquals(3, store.getDesksDataStore().getAllReasonInfo().size());
		assertEquals("张三", store.getUserDataStore().getUserInfo("1001").getName());
		assertSame(store.getNowDesk(), store.getTempDesksDataStore().getAllDeskInfo().get(0));

		// A further load keeps the same dishes store object, which the field still points at.
		store.initDishesData();
		assertSame(dishes, store.getDishesDataStore());
		assertEquals(7, dishes.getAllDishCategoryInfos().size());
		assertEquals(5, store.getDesksDataStore().getAllDeskInfo().size());
	}

	@Test
	public void searchesAndNeighboursFollowTheMenu() {
		assertEquals(Arrays.asList("宫保鸡丁"), names(dishes.getDishInfosByQCode("GBJ")));
		// An empty quick code matches every dish, 13 in the bundled menu.
		assertEquals(13, dishes.getDishInfosByQCode("").size());
		assertEquals("102", dishes.getDishInfoNext("101").getId());
		assertEquals("101", dishes.getDishInfoPrev("102").getId());
		// 101 is the first dish and 113 the last, so there is nothing before or after them.
		assertNull(dishes.getDishInfoPrev("101"));
		assertNull(dishes.getDishInfoNext("113"));
		assertEquals(Arrays.asList("102", "105", "109"), ids(DBOperator.getInstance().getDishInfosDailynew()));
		assertSame(dishes.getDishInfo("101"), DBOperator.getInstance().getDishInfosRecommend().get(0));
	}

	@Test
	public void flavoursAreEditedByIdAndFilteredFromTheGivenList() {
		// The desk dish built from 101 has its own flavour list. getFlavorInfosByCode filters that
		// given list, so the match is that list's element at index 1.
		List<FlavorInfo> copy = new DeskDishInfo(dishes.getDishInfo("101")).getmFlavorInfos();
		FlavorInfo mild = dishes.getFlavorInfosByCode("WL", copy).get(0);
		assertSame(copy.get(1), mild);
		mild.setSelected(true);
		// editFlavorInfo carries the selection into the store's own flavour list, where
		// clearSelectedFlavor resets it.
		dishes.editFlavorInfo(mild, mild);
		assertTrue(dishes.getAllFlavorInfos().get(1).isSelected());
		dishes.clearSelectedFlavor();
		assertFalse(dishes.getAllFlavorInfos().get(1).isSelected());
	}

	@Test
	public void setMealGroupsAreFreshCopies() {
		List<FaSetMealInfo> groups = dishes.getFaSetMealInfos("113");
		assertEquals(2, groups.size());
		assertEquals(Arrays.asList("101", "104"), Arrays.asList(groups.get(0).getmSelectDishInfos().get(0).getmDishInfoId(),
				groups.get(0).getmSelectDishInfos().get(1).getmDishInfoId()));
		assertTrue(groups.get(0).ismCanReplaceDish());
		assertEquals(2f, groups.get(1).getMqty(), 0);
		// Changing a count in one returned group leaves the next call's group at count 1, so each
		// call builds new objects.
		groups.get(0).getmSelectDishInfos().get(0).setmCount(5);
		assertNotSame(groups.get(0).getmSelectDishInfos().get(0), dishes.getFaSetMealInfos("113").get(0).getmSelectDishInfos().get(0));
		assertEquals(1f, dishes.getFaSetMealInfos("113").get(0).getmSelectDishInfos().get(0).getmCount(), 0);
		// A dish that is not a set meal gives an empty list.
		assertTrue(dishes.getFaSetMealInfos("101").isEmpty());
	}

	@Test
	public void sellOutCountsZeroAsSoldOutAndNegativeAsNotListed() {
		dishes.setAllSelloutInfos(Arrays.asList(new SelloutInfo("106", "拍黄瓜", "", 0), new SelloutInfo("110", "可乐", "", 5)));
		// A listed dish returns its remaining count, so 0 means sold out and 5 means five are
		// left. A dish not in the list gives a negative number.
		assertEquals(0, dishes.hasDishSellOut("106"));
		assertEquals(5, dishes.hasDishSellOut("110"));
		assertTrue(dishes.hasDishSellOut("101") < 0);
	}

	@Test
	public void withoutLocalStoreOrAfterClearingTheListsAreEmpty() {
		store.clearAllData();
		assertTrue(dishes.getAllDishCategoryInfos().isEmpty());
		// With the database file removed, a reload leaves every list empty and gives the current
		// desk an empty id.
		new File(Constants.DATABASE_PATH, "dishes.db").delete();
		store.initDishesData();
		assertTrue(dishes.getAllDishCategoryInfos().isEmpty());
		assertTrue(dishes.getAllFlavorInfos().isEmpty());
		assertTrue(dishes.getmFuZhiDishInfos().isEmpty());
		assertTrue(DBOperator.getInstance().getDishInfosDailynew().isEmpty());
		assertEquals("", store.getNowDesk().getId());
	}

	@Test
	public void settingsComeFromTheSettingsTable() {
		// Both settings are zeroed first, so the reload is shown to write 1.5 and 20 from the
		// settings table.
		Constants.F_Mid_Style = 0;
		Constants.IDLE = 0;
		store.initDishesData();
		assertEquals(1.5f, Constants.F_Mid_Style, 0);
		assertEquals(20, Constants.IDLE);
	}

	@Test
	public void dishSequenceStaysUniqueAcrossARestart() throws Exception {
		int first = DataStore.getmDishSeq();
		assertEquals(first + 1, DataStore.getmDishSeq());
		// Setting the static mDishSeq field to 0 by reflection stands for a restart; the next
		// number must still exceed those handed out before.
		java.lang.reflect.Field seq = DataStore.class.getDeclaredField("mDishSeq");
		seq.setAccessible(true);
		seq.setInt(null, 0);
		assertTrue(DataStore.getmDishSeq() > first + 1);
	}

	/**
	 * Maps dishes to names in list order, so they can be compared with plain string lists.
	 */
	private static List<String> names(List<DishInfo> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.get(i).getName();
		return Arrays.asList(names);
	}

	private static List<String> ids(List<DishInfo> list) {
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.get(i).getId();
		return Arrays.asList(ids);
	}
}
