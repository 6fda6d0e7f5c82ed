/*
 * Robolectric tests that drive the menu screen, MainActivity, and its dialogs against the bundled
 * dish data and a stub RestaurantServer, both rebuilt before every test. The helpers read only the
 * rows the dish ListView and the category ExpandableListView have laid out, click views and then
 * call waitFor, and read the current desk's order through lines() and order(). A test builds the
 * activity, moves through categories, search or the day's buttons, taps row or cell buttons, works
 * through each dialog that dialog() returns, and then checks shown text and order lines. State set
 * through the DataStore singleton, such as waiter mode, holds for the rest of a test.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.dialog;
import static com.dalnolor.dishes.TestHost.lines;
import static com.dalnolor.dishes.TestHost.message;
import static com.dalnolor.dishes.TestHost.setMealPricedByItsDishes;
import static com.dalnolor.dishes.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.adapter.DishesCategoryAdapter;
import com.dalnolor.dishes.adapter.DishesGridAdapter;
import com.dalnolor.dishes.datastore.DBOperator;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.view.DishesGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestaurantServer;

/** The menu: categories, search, today's dishes, one-tap ordering, options and set meals. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * One stub server per test, started in setUp and stopped in stopServer.
	 */
	private RestaurantServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		// A static field, so it is reset here before every test to keep a value set by one test
		// from carrying into the next.
		Constants.ZHENGZHUOYAOQIU = "";
		TestHost.installBundledData();
		// The server starts after the app and its data are in place, and the field keeps it so
		// stopServer can stop it.
		server = TestHost.startServer();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private static MainActivity menu() throws Exception {
		// setup() runs the activity through create, start and resume, so its views exist when this
		// returns.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every action in this class is followed by waitFor with a condition that holds at once,
		// and every read is made only after that call returns.
		waitFor(() -> true);
		return menu;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The names shown in the dish list, without their numbers. */
	private static List<String> shown(MainActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.listview_layout);
		List<String> names = new ArrayList<String>();
		// getChildCount counts only the rows laid out, so this sees the visible rows and not the
		// whole adapter; the pattern strips the leading number and 、, turning "1、宫保鸡丁" into
		// "宫保鸡丁".
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i), R.id.main_list_NO).replaceFirst("^\\d+、", ""));
		return names;
	}

	/** The dish list's row of this dish. */
	private static View row(MainActivity menu, String name) {
		ListView list = (ListView) menu.findViewById(R.id.listview_layout);
		// Matching on 、 plus the name needs the whole name after the number, so "鱼" would not
		// match "1、水煮鱼"; the first visible match wins.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.main_list_NO).endsWith("、" + name))
				return list.getChildAt(i);
		throw new AssertionError(name + " is not shown");
	}

	/** Clicks the category tree's row with this name, a group's or a child's. */
	private static void category(MainActivity menu, String name) throws Exception {
		ExpandableListView tree = (ExpandableListView) menu.findViewById(R.id.category_expandableListview);
		// View index i is used as the flat list position, which holds only while the tree's first
		// visible row is row 0.
		for (int i = 0; i < tree.getChildCount(); i++) {
			View v = tree.getChildAt(i);
			if (((TextView) v).getText().toString().equals(name)) {
				// A child row is clicked on the view itself, and a group row goes through
				// performItemClick, which runs the list's own group handling such as expanding or
				// collapsing.
				if (ExpandableListView.getPackedPositionType(tree.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
					v.performClick();
				else
					tree.performItemClick(v, i, i);
				waitFor(() -> true);
				return;
			}
		}
		// A child is found only after its group has been expanded, since collapsed children are
		// not laid out.
		throw new AssertionError(name + " is not in the tree");
	}

	private static void click(View parent, int id) throws Exception {
		parent.findViewById(id).performClick();
		waitFor(() -> true);
	}

	private static String text(MainActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	/** Each line as dish id x count. */
	private static List<String> order() {
		List<String> order = new ArrayList<String>();
		// "#.##" drops trailing zeros, so a count of 2.0 reads "113x2" and 2.25 reads "2.25".
		for (DeskDishInfo line : lines())
			order.add(line.getmDishInfoId() + "x" + new DecimalFormat("#.##").format(line.getmCount()));
		return order;
	}

	@Test
	public void browsingShowsEachCategorysDishesWithPriceUnitAndStock() throws Exception {
		// the sold-out list comes with a desk's detail, as when a desk is picked
		MainClient.getInstance().getDeskDetail("1", "");
		// The desk detail is fetched before the activity is built, so the first rows already carry
		// stock.
		MainActivity menu = menu();
		assertEquals(List.of("宫保鸡丁", "水煮鱼", "麻婆豆腐"), shown(menu));
		// A price shows as price元/unit, taken from the dish's price and unit.
		assertEquals("28.0元/份", text(row(menu, "宫保鸡丁"), R.id.main_list_price));
		assertEquals("0", text(row(menu, "宫保鸡丁"), R.id.main_list_count));

		// Clicking a category replaces the list with that category's dishes.
		category(menu, "凉菜");
		assertEquals(List.of("拍黄瓜", "夫妻肺片"), shown(menu));
		// 拍黄瓜 and 夫妻肺片 show different order controls: one row shows main_list_sel with the one-tap
		// button hidden, the other shows the one-tap button.
		assertEquals(View.VISIBLE, row(menu, "拍黄瓜").findViewById(R.id.main_list_sel).getVisibility());
		assertEquals(View.INVISIBLE, row(menu, "拍黄瓜").findViewById(R.id.main_list_dianxuan).getVisibility());
		assertEquals(View.VISIBLE, row(menu, "夫妻肺片").findViewById(R.id.main_list_dianxuan).getVisibility());

		category(menu, "酒水");
		// The "剩余5" text comes from the desk detail fetched at the start of this test.
		assertEquals("剩余5", text(row(menu, "可乐"), R.id.main_list_shengyuTx));
		assertEquals("6.0元/瓶", text(row(menu, "可乐"), R.id.main_list_price));

		// 热菜 is expanded first, since category() can only click rows already laid out, and 粤菜 is a
		// child of that group.
		category(menu, "热菜");
		category(menu, "粤菜");
		assertEquals(List.of("白切鸡", "清蒸石斑鱼"), shown(menu));
		// A price of 0.0 is the market-price case that aMarketPriceDishIsPricedByTheWaiter covers.
		assertEquals("0.0元/斤", text(row(menu, "清蒸石斑鱼"), R.id.main_list_price));
	}

	@Test
	public void aRecycledRowShowsNoOtherDishsStock() throws Exception {
		MainClient.getInstance().getDeskDetail("1", "");
		MainActivity menu = menu();
		((EditText) menu.findViewById(R.id.search_text)).setText("1");
		ListView list = (ListView) menu.findViewById(R.id.listview_layout);
		// Selections 9 and 11 need at least twelve rows, so scrolling down and back makes the
		// ListView reuse row views.
		list.setSelection(9);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, row(menu, "可乐").findViewById(R.id.main_list_shengyuTx).getVisibility());
		list.setSelection(11);
		waitFor(() -> true);
		list.setSelection(0);
		waitFor(() -> true);
		// 宫保鸡丁's row may be a view that showed 可乐's stock, so the stock text must be hidden again
		// when the row is bound.
		assertEquals(View.GONE, row(menu, "宫保鸡丁").findViewById(R.id.main_list_shengyuTx).getVisibility());
	}

	@Test
	public void theDishGridAndTheCategoryTabsRebindTheirRecycledCells() throws Exception {
		MainClient.getInstance().getDeskDetail("1", "");
		MainActivity menu = menu();
		IDishesDataStore store = DataStore.getInstance().getDishesDataStore();
		List<DishInfo> dishes = new ArrayList<DishInfo>();
		for (String id : new String[] { "101", "106", "107", "110", "113" })
			dishes.add(store.getDishInfo(id));
		// The grid is built on its own from five store dishes, and its adapter is reached through
		// mAdapter so getView can be given old views to rebind.
		DishesGridView grid = new DishesGridView(menu, dishes, 0, 0);
		DishesGridAdapter cells = grid.mAdapter;
		View cell = cells.getView(2, null, grid);
		click(cell, R.id.dish_item_order_btn);
		assertEquals("1", text(cell, R.id.is_selected));
		// Binding the same cell to another dish must clear the mark that the order button left.
		cells.getView(3, cell, grid);
		assertEquals("", text(cell, R.id.is_selected));
		// Position 1 starts with its reduce button gone, and rebinding that view to position 2
		// must show it again and clear the comments left over.
		View soldOut = cells.getView(1, null, grid);
		assertEquals(View.GONE, soldOut.findViewById(R.id.dish_item_reduce_btn).getVisibility());
		cells.getView(2, soldOut, grid);
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.dish_item_reduce_btn).getVisibility());
		assertEquals("", text(soldOut, R.id.dish_item_comments));
		cells.getView(0, soldOut, grid);
		assertEquals("宫保鸡丁", text(soldOut, R.id.dish_item_name));

		// a set meal ordered twice from the grid, then taken off one at a time
		View set = cells.getView(4, null, grid);
		click(set, R.id.dish_item_order_btn);
		// Next step, then one more set on the count page, then confirm, so two sets are ordered.
		click(dialog().getWindow().getDecorView(), R.id.taocan_xiayibu);
		click(dialog().getWindow().getDecorView(), R.id.taocan_next_tc_add);
		click(dialog().getWindow().getDecorView(), R.id.taocan_next_queding);
		// Each dish in the set is scaled by the set count: with two sets, 米饭's 2 per set gives
		// 108x4, and 107 stays from the earlier tap.
		assertEquals(List.of("107x1", "113x2", "101x2", "108x4"), order());
		click(set, R.id.dish_item_reduce_btn);
		// Taking off one set halves every line of the set together, so 108 goes from 4 to 2.
		assertEquals(List.of("107x1", "113x1", "101x1", "108x2"), order());
		click(set, R.id.dish_item_reduce_btn);
		assertEquals(List.of("107x1"), order());
		// The desk's dish count is 1 because only 107 is left.
		assertEquals(1, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDishCount());

		List<DishCategoryInfo> categories = store.getAllDishCategoryInfos();
		DishesCategoryAdapter tabs = new DishesCategoryAdapter(menu, categories);
		// Position 0 is bound as the selected tab, and binding position 1 leaves it that way.
		View first = tabs.getView(0, null, null);
		tabs.getView(1, null, null);
		assertEquals(R.drawable.cate_selected, shadowOf(first.getBackground()).getCreatedFromResId());
		// Rebinding the first view to position 2 must turn it back to unselected.
		tabs.getView(2, first, null);
		assertEquals(R.drawable.cate_unselect, shadowOf(first.getBackground()).getCreatedFromResId());
		// selectedCategory updates the views already bound, so the view now showing position 2
		// turns selected without a new getView.
		tabs.selectedCategory(categories.get(2).getDishCategoryCode());
		assertEquals(R.drawable.cate_selected, shadowOf(first.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theMenuOpensOnItsCallersCategoryAndEachNewMenuOpensAGroupAtOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The "cate" type with id "2" opens the menu on that category, which here lists 凉菜's
		// dishes.
		intent.putExtra("type", "cate").putExtra("id", "2");
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(List.of("拍黄瓜", "夫妻肺片"), shown(menu));
		category(menu, "热菜");
		menu.finish();

		// A new menu must not keep the old one's group state: its first click on 热菜 expands the
		// group.
		menu = menu();
		category(menu, "热菜");
		assertTrue(((ExpandableListView) menu.findViewById(R.id.category_expandableListview)).isGroupExpanded(0));
		// A forced layout rebuilds the tree's rows, so the count read next covers the rows of a
		// layout.
		menu.findViewById(R.id.category_expandableListview).requestLayout();
		waitFor(() -> true);
		int rows = menu.tAdapter.childTextViews.size();
		// Four clicks collapse and expand 热菜 twice, so it ends expanded, and childTextViews must
		// not grow on each pass.
		for (int i = 0; i < 4; i++)
			category(menu, "热菜");
		assertEquals(rows, menu.tAdapter.childTextViews.size());
		// The group is expanded again after an even number of clicks, so 粤菜 can be found.
		category(menu, "粤菜");
		assertEquals(List.of("白切鸡", "清蒸石斑鱼"), shown(menu));
	}

	@Test
	public void theQuickCodeFindsDishes() throws Exception {
		MainActivity menu = menu();
		((EditText) menu.findViewById(R.id.search_text)).setText("szy");
		waitFor(() -> true);
		assertEquals(List.of("水煮鱼"), shown(menu));
		// Picking a category empties the search box and lists that category in full.
		category(menu, "主食");
		assertEquals("", text(menu, R.id.search_text));
		assertEquals(List.of("米饭", "扬州炒饭", "临时菜"), shown(menu));
	}

	@Test
	public void todaysNewAndRecommendedDishes() throws Exception {
		MainActivity menu = menu();
		// Both buttons replace the list: first the new dishes, then the recommended ones.
		click(menu.getWindow().getDecorView(), R.id.btn_new_dish);
		assertEquals(List.of("水煮鱼", "清蒸石斑鱼", "扬州炒饭"), shown(menu));
		click(menu.getWindow().getDecorView(), R.id.btn_specil_dish);
		assertEquals(List.of("宫保鸡丁", "麻婆豆腐", "夫妻肺片"), shown(menu));
	}

	@Test
	public void oneTapAddsAPortionAndMinusTakesItBack() throws Exception {
		MainActivity menu = menu();
		category(menu, "凉菜");
		// 夫妻肺片 shows the one-tap button, so each tap adds a portion without a dialog.
		click(row(menu, "夫妻肺片"), R.id.main_list_dianxuan);
		click(row(menu, "夫妻肺片"), R.id.main_list_dianxuan);
		assertEquals("2", text(row(menu, "夫妻肺片"), R.id.main_list_count));
		// main_count holds the total number of portions on the desk.
		assertEquals("2", text(menu, R.id.main_count));
		// The second tap adds to the first line and makes no second line.
		assertEquals(1, lines().size());
		assertEquals(2f, lines().get(0).getmCount(), 0);
		// A new DeskInfo reads the order back from the file, so a count of 2 there shows each tap
		// is written out.
		DeskDetailInfo saved = new DeskInfo().getDeskDetailInfo();
		saved.recoverOrdersfromfile();
		assertEquals(2f, saved.getmDeskDishInfos().get(0).getmCount(), 0);

		click(row(menu, "夫妻肺片"), R.id.main_list_jian);
		assertEquals("1", text(row(menu, "夫妻肺片"), R.id.main_list_count));
		click(row(menu, "夫妻肺片"), R.id.main_list_jian);
		assertEquals("0", text(row(menu, "夫妻肺片"), R.id.main_list_count));
		// A total of zero shows as an empty string and not as "0".
		assertEquals("", text(menu, R.id.main_count));
		assertTrue(lines().isEmpty());
	}

	@Test
	public void aDishIsOrderedWithItsOptions() throws Exception {
		MainActivity menu = menu();
		// 宫保鸡丁 has options, so the one-tap button opens ChoseDialog instead of adding at once.
		click(row(menu, "宫保鸡丁"), R.id.main_list_dianxuan);
		ChoseDialog chose = (ChoseDialog) dialog();
		click(chose.getWindow().getDecorView(), R.id.chose_2);
		// The second size sets the unit 大份 at 38.0, and the title shows it at once.
		click(chose.getWindow().getDecorView(), R.id.guige_B2);
		assertEquals("38.0元/大份", text(chose.getWindow().getDecorView(), R.id.chose_dish_name));
		// The second cooking method adds 2.0 per portion (ZfPrice) and its name 多放花生 to the notes.
		click(chose.getWindow().getDecorView(), R.id.zuofa_B2);
		// The add-price button opens a number pad, and B5 then OK sets a one-off 5.0.
		click(chose.getWindow().getDecorView(), R.id.chose_jiajia);
		View number = dialog().getWindow().getDecorView();
		click(number, R.id.B5);
		click(number, R.id.B_ok);
		assertEquals("加价 5.0元", text(chose.getWindow().getDecorView(), R.id.chose_jiajia));
		click(chose.getWindow().getDecorView(), R.id.chose_kouwei);
		View kouwei = dialog().getWindow().getDecorView();
		// After the first tap kw_B1 shows 微辣, and the second tap is what picks it, as the label
		// and the line show afterwards.
		click(kouwei, R.id.kw_B1);
		assertEquals("微辣", text(kouwei, R.id.kw_B1));
		click(kouwei, R.id.kw_B1);
		click(kouwei, R.id.kw_queding);
		assertEquals("口味:微辣", text(chose.getWindow().getDecorView(), R.id.chose_kouweiTv));
		((EditText) chose.findViewById(R.id.chose_require_et)).setText("少盐");
		click(chose.getWindow().getDecorView(), R.id.chose_queding);

		assertEquals(1, lines().size());
		DeskDishInfo line = lines().get(0);
		assertEquals(2f, line.getmCount(), 0);
		assertEquals("大份", line.getmUnit());
		assertEquals(38f, line.getmPrice(), 0);
		assertEquals(2f, line.getZfPrice(), 0);
		assertEquals(5f, line.getmAddAmt(), 0);
		// Notes join in this order: the typed request, the cooking method, then the flavour.
		assertEquals("少盐,多放花生,微辣", line.getmFlavorNames());
		// The total is count × (price + cooking price) + added price: 2 × (38 + 2) + 5 = 85.
		assertEquals(2 * 40 + 5, line.getAllPrice(), 0);
		assertEquals("2", text(row(menu, "宫保鸡丁"), R.id.main_list_count));
	}

	@Test
	public void anOrderedDishIsChanged() throws Exception {
		MainActivity menu = menu();
		click(row(menu, "宫保鸡丁"), R.id.main_list_dianxuan);
		click(dialog().getWindow().getDecorView(), R.id.chose_queding);
		// Tapping the name of a dish already ordered reopens the dialog on that line, with its
		// count of 1.0.
		click(row(menu, "宫保鸡丁"), R.id.main_list_NO);
		View chose = dialog().getWindow().getDecorView();
		assertEquals("1.0", text(chose, R.id.chose_count_edittext));
		click(chose, R.id.chose_3);
		click(chose, R.id.guige_B2);
		click(chose, R.id.zuofa_B1);
		click(chose, R.id.chose_queding);

		// Confirming changes the line in place, and the new cooking method replaces the notes,
		// leaving only 加辣.
		assertEquals(1, lines().size());
		assertEquals(3f, lines().get(0).getmCount(), 0);
		assertEquals("大份", lines().get(0).getmUnit());
		assertEquals("加辣", lines().get(0).getmFlavorNames());
		assertEquals("3", text(row(menu, "宫保鸡丁"), R.id.main_list_count));
		assertEquals("3", text(menu, R.id.main_count));

		// a lone point from a keyboard is no number: the toast says so and the line stays
		click(row(menu, "宫保鸡丁"), R.id.main_list_NO);
		chose = dialog().getWindow().getDecorView();
		((EditText) chose.findViewById(R.id.chose_count_edittext)).setText(".");
		click(chose, R.id.chose_queding);
		assertEquals("您输入的数量格式有误,请重新选择。", ShadowToast.getTextOfLatestToast());
		assertEquals(3f, lines().get(0).getmCount(), 0);
	}

	@Test
	public void aSetMealIsOrderedAndChanged() throws Exception {
		MainActivity menu = menu();
		category(menu, "套餐");
		click(row(menu, "双人套餐"), R.id.main_list_dianxuan);
		View set = dialog().getWindow().getDecorView();
		// The set dialog lists the set's dishes with their counts and units, 宫保鸡丁 in slot 1 and 米饭
		// in slot 2.
		assertEquals("宫保鸡丁 1.0 份", text(set, R.id.taocan_yixuan1));
		assertEquals("米饭 2.0碗", text(set, R.id.taocan_yixuan2));
		// The swap button puts 白切鸡 in slot 1, and the row then also shows its price.
		click(set, R.id.taocan_tihuan2);
		assertEquals("白切鸡 1.0 份 48.0元", text(set, R.id.taocan_yixuan1));
		click(set, R.id.taocan_xiayibu);
		View next = dialog().getWindow().getDecorView();
		assertEquals("白切鸡", text(next, R.id.taocan_dishname1));
		assertEquals("米饭", text(next, R.id.taocan_dishname2));
		// One more set makes two, so every line doubles.
		click(next, R.id.taocan_next_tc_add);
		click(next, R.id.taocan_next_queding);
		// 104 stands in for 101 after the swap, and 米饭's 2 per set gives 108x4.
		assertEquals(List.of("113x2", "104x2", "108x4"), order());
		assertEquals("2", text(row(menu, "双人套餐"), R.id.main_list_count));

		// Reopening the set shows the swapped dish as ordered, without the price.
		click(row(menu, "双人套餐"), R.id.main_list_NO);
		set = dialog().getWindow().getDecorView();
		assertEquals("白切鸡 1.0 份", text(set, R.id.taocan_yixuan1));
		click(set, R.id.taocan_yixuan1);
		click(set, R.id.taocan_tihuan1);
		click(set, R.id.taocan_xiayibu);
		next = dialog().getWindow().getDecorView();
		// A reopened set starts its count back at 1, so one more set makes two again.
		assertEquals("1", text(next, R.id.taocan_next_tc_number));
		click(next, R.id.taocan_next_tc_add);
		click(next, R.id.taocan_next_queding);
		// The old set lines are replaced, not added to: 104 gives way to 101 and the counts stay
		// doubled.
		assertEquals(List.of("113x2", "101x2", "108x4"), order());

		// one set meal less takes its dishes down with it; the last one goes as one dish
		assertEquals(1, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDishCount());
		click(row(menu, "双人套餐"), R.id.main_list_jian);
		assertEquals(List.of("113x1", "101x1", "108x2"), order());
		click(row(menu, "双人套餐"), R.id.main_list_jian);
		assertTrue(lines().isEmpty());
		assertEquals(0, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDishCount());
	}

	@Test
	public void aWaiterAddsDishesOfHisOwnChoiceToASetMeal() throws Exception {
		setMealPricedByItsDishes();
		DataStore.getInstance().setmIsfuwuyuan(true);
		MainActivity menu = menu();
		category(menu, "套餐");
		click(row(menu, "双人套餐"), R.id.main_list_dianxuan);
		Dialog set = dialog();
		// With the set priced by its dishes, each row shows its price: 2 bowls of 米饭 at 4.0.
		assertEquals("米饭 2.0碗 4.0元", text(set.getWindow().getDecorView(), R.id.taocan_yixuan2));
		click(set.getWindow().getDecorView(), R.id.taocan_tihuan2);
		// The own-choice button appears only when the set is priced by its dishes and waiter mode
		// is on.
		click(set.getWindow().getDecorView(), R.id.taocan_zixuan_bt);
		AlertDialog search = (AlertDialog) dialog();
		((EditText) search.findViewById(R.id.taocan_zixuan_et)).setText("kl");
		ListView found = (ListView) search.findViewById(R.id.taocan_zixuan_lv);
		// The search result rows are numbered text with the price after it.
		assertEquals("1、可乐   6.0", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		assertEquals("已添加菜品:可乐", message(dialog()));
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The chosen dish takes the next free slot, and the swap made earlier stays in slot 1.
		assertEquals("可乐 1.0瓶 6.0元", text(set.getWindow().getDecorView(), R.id.taocan_yixuan3));
		assertTrue(text(set.getWindow().getDecorView(), R.id.taocan_yixuan1).startsWith("白切鸡 "));
		click(set.getWindow().getDecorView(), R.id.taocan_xiayibu);
		View next = dialog().getWindow().getDecorView();
		// The set price is the sum of its rows: 48 + 4 + 6 = 58.
		assertEquals("双人套餐(58.0/份)", text(next, R.id.taocan_next_name));
		assertEquals("可乐", text(next, R.id.taocan_dishname3));
		click(next, R.id.taocan_add3);
		assertEquals("2.0", text(next, R.id.taocan_number3));
		click(next, R.id.taocan_reduce2);
		assertEquals("1.0", text(next, R.id.taocan_number2));
		// Raising 可乐 to 2 (+6) and cutting 米饭 to 1 (−2) gives 58 + 6 − 2 = 62.
		assertEquals("双人套餐(62.0/份)", text(next, R.id.taocan_next_name));
		click(next, R.id.taocan_next_queding);
		// With one set, each dish is ordered at the count set in the dialog, and the added 可乐 is
		// 110x2.
		assertEquals(List.of("113x1", "104x1", "108x1", "110x2"), order());
		assertEquals(62f, lines().get(0).getmPrice(), 0);
	}

	@Test
	public void aSetMealTakesSeventeenRowsAndAsksForACustomDishsNameAndACount() throws Exception {
		setMealPricedByItsDishes();
		DataStore.getInstance().setmIsfuwuyuan(true);
		MainActivity menu = menu();
		category(menu, "套餐");
		click(row(menu, "双人套餐"), R.id.main_list_dianxuan);
		Dialog set = dialog();
		click(set.getWindow().getDecorView(), R.id.taocan_zixuan_bt);
		AlertDialog search = (AlertDialog) dialog();
		ListView found = (ListView) search.findViewById(R.id.taocan_zixuan_lv);
		((EditText) search.findViewById(R.id.taocan_zixuan_et)).setText("LSC");
		found.performItemClick(null, 0, 0);
		((EditText) search.findViewById(R.id.taocan_zixuan_et)).setText("kl");
		// Every pick of the same dish takes a new row, so 2 set rows + 临时菜 + 14 可乐 fill 17 rows,
		// and row 17 has its own buttons.
		for (int i = 0; i < 14; i++)
			found.performItemClick(null, 0, 0);
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(set.getWindow().getDecorView(), R.id.taocan_xiayibu);
		View next = dialog().getWindow().getDecorView();
		click(next, R.id.taocan_add17);
		assertEquals("2.0", text(next, R.id.taocan_number17));

		// Row 3 holds 临时菜, and its cooking button opens ChoseDialog with that name in id_et.
		click(next, R.id.taocan_zuofa3);
		ChoseDialog chose = (ChoseDialog) dialog();
		assertEquals("临时菜", chose.id_et.getText().toString());
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		// The dialog stays open after the rejected name, so the count can be tried next in the
		// same dialog.
		assertEquals("此菜是临时菜，必须修改菜名，请重新输入。", message(dialog()));
		assertTrue(chose.isShowing());
		// An unparseable count shows a toast and also keeps the dialog open.
		chose.count.setText(".");
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		assertEquals("您输入的数量格式有误,请重新选择。", ShadowToast.getTextOfLatestToast());
		assertTrue(chose.isShowing());
		chose.count.setText("2");
		chose.id_et.setText("红烧肉");
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		// With a new name and a valid count the dialog closes and row 3 takes the count 2.
		assertFalse(chose.isShowing());
		assertEquals("2.0", text(next, R.id.taocan_number3));
	}

	@Test
	public void aSetMealKeepsItsCountsUnlessPricedByItsDishes() throws Exception {
		MainActivity menu = menu();
		category(menu, "套餐");
		click(row(menu, "双人套餐"), R.id.main_list_dianxuan);
		View set = dialog().getWindow().getDecorView();
		// A set not priced by its dishes offers no own-choice button.
		assertEquals(View.GONE, set.findViewById(R.id.taocan_zixuan_bt).getVisibility());
		click(set, R.id.taocan_yixuan2);
		// Selecting slot 2 shows no swap button for slot 1.
		assertEquals(View.GONE, set.findViewById(R.id.taocan_tihuan1).getVisibility());
		click(set, R.id.taocan_xiayibu);
		View next = dialog().getWindow().getDecorView();
		click(next, R.id.taocan_add2);
		click(next, R.id.taocan_reduce2);
		// In a fixed set the add and reduce buttons leave counts as they are, so 米饭 stays at 2.
		assertEquals("2.0", text(next, R.id.taocan_number2));
		click(next, R.id.taocan_zuofa1);
		View chose = dialog().getWindow().getDecorView();
		click(chose, R.id.zuofa_B1);
		click(chose, R.id.chose_3);
		click(chose, R.id.chose_queding);
		// The new count is refused with a message and row 1 keeps 1.0, yet the cooking method
		// chosen in the same dialog still reaches the line.
		assertEquals("固定套餐中的菜，数量不能改变。", message(dialog()));
		assertEquals("1.0", text(next, R.id.taocan_number1));
		click(next, R.id.taocan_next_queding);
		assertEquals(List.of("113x1", "101x1", "108x2"), order());
		assertEquals("加辣", lines().get(1).getmFlavorNames());

		// The order is emptied so the second half starts with no lines.
		lines().clear();
		setMealPricedByItsDishes("108", "2.25");
		DataStore.getInstance().setmIsfuwuyuan(true);
		menu = menu();
		category(menu, "套餐");
		click(row(menu, "双人套餐"), R.id.main_list_dianxuan);
		Dialog set2 = dialog();
		click(set2.getWindow().getDecorView(), R.id.taocan_zixuan_bt);
		AlertDialog search = (AlertDialog) dialog();
		((EditText) search.findViewById(R.id.taocan_zixuan_et)).setText("SRTC");
		((ListView) search.findViewById(R.id.taocan_zixuan_lv)).performItemClick(null, 0, 0);
		// A set meal cannot be added as a dish of another set, so slot 3 stays hidden.
		assertEquals("套餐明细不能添加套餐", message(dialog()));
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(View.GONE, set2.findViewById(R.id.taocan_yixuan3).getVisibility());
		click(set2.getWindow().getDecorView(), R.id.taocan_xiayibu);
		next = dialog().getWindow().getDecorView();
		// Taking 宫保鸡丁 down to nothing removes its row, moving 米饭 up to row 1 and hiding row 2.
		click(next, R.id.taocan_reduce1);
		assertEquals("米饭", text(next, R.id.taocan_dishname1));
		assertEquals(View.GONE, next.findViewById(R.id.taocan_dishname2).getVisibility());
		click(next, R.id.taocan_next_queding);
		assertEquals(List.of("113x1", "108x2"), order());
		// The set price of 4.5 is 米饭's count 2 times the 2.25 passed to setMealPricedByItsDishes.
		assertEquals(4.5f, lines().get(0).getmPrice(), 0);
		// changing it and going back keeps its price
		click(row(menu, "双人套餐"), R.id.main_list_NO);
		click(dialog().getWindow().getDecorView(), R.id.taocan_xiayibu);
		// Leaving the count page with Back must leave the ordered set's price as it was.
		dialog().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(4.5f, lines().get(0).getmPrice(), 0);
	}

	@Test
	public void aMarketPriceDishIsPricedByTheWaiter() throws Exception {
		MainActivity menu = menu();
		category(menu, "热菜");
		category(menu, "粤菜");
		click(row(menu, "清蒸石斑鱼"), R.id.main_list_NO);
		View chose = dialog().getWindow().getDecorView();
		// Outside waiter mode a market-price dish shows 时价 and offers no price button.
		assertEquals("时价", text(chose, R.id.chose_dish_name));
		assertEquals(View.GONE, chose.findViewById(R.id.chose_bianjia).getVisibility());
		click(chose, R.id.chose_quxiao);

		DataStore.getInstance().setmIsfuwuyuan(true);
		click(row(menu, "清蒸石斑鱼"), R.id.main_list_NO);
		chose = dialog().getWindow().getDecorView();
		// In waiter mode the price button opens the number pad, and 1, 2, 8 then OK enter 128.
		click(chose, R.id.chose_bianjia);
		View number = dialog().getWindow().getDecorView();
		click(number, R.id.B1);
		click(number, R.id.B2);
		click(number, R.id.B8);
		click(number, R.id.B_ok);
		assertEquals("128.0元/斤", text(chose, R.id.chose_dish_name));
		click(chose, R.id.chose_2);
		click(chose, R.id.chose_queding);
		assertEquals(128f, lines().get(0).getmPrice(), 0);
		// Two portions at 128 give 256.
		assertEquals(256f, lines().get(0).getAllPrice(), 0);
	}

	@Test
	public void aCustomDishNeedsWaiterModeAndItsOwnName() throws Exception {
		MainActivity menu = menu();
		category(menu, "主食");
		// Both the one-tap button and the name tap refuse 临时菜 outside waiter mode and add no line.
		click(row(menu, "临时菜"), R.id.main_list_dianxuan);
		assertEquals("此菜是临时菜，请先进入服务员模式。", message(dialog()));
		click(row(menu, "临时菜"), R.id.main_list_NO);
		assertEquals("此菜是临时菜，请先进入服务员模式。", message(dialog()));
		assertTrue(lines().isEmpty());

		DataStore.getInstance().setmIsfuwuyuan(true);
		click(row(menu, "临时菜"), R.id.main_list_dianxuan);
		ChoseDialog chose = (ChoseDialog) dialog();
		// In waiter mode the name field takes input, so the dish can be named.
		assertTrue(chose.id_et.isFocusableInTouchMode());
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		// The name must differ from 临时菜 and must not be empty; each case has its own message and
		// adds no line.
		assertEquals("此菜是临时菜，必须修改菜名，请重新输入。", message(dialog()));
		chose.id_et.setText("");
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		assertEquals("临时菜菜名不能为空，请重新输入。", message(dialog()));
		assertTrue(lines().isEmpty());
		chose.id_et.setText("红烧肉");
		// The price is entered on the number pad: 3, 5, then OK gives 35.
		click(chose.getWindow().getDecorView(), R.id.chose_bianjia);
		View number = dialog().getWindow().getDecorView();
		click(number, R.id.B3);
		click(number, R.id.B5);
		click(number, R.id.B_ok);
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		assertEquals(1, lines().size());
		// The custom name is stored in the line's flavour names.
		assertEquals("红烧肉", lines().get(0).getmFlavorNames());
		assertEquals(35f, lines().get(0).getmPrice(), 0);
	}

	@Test
	public void aPortionDishComesInThreeSizes() throws Exception {
		MainActivity menu = menu();
		click(row(menu, "麻婆豆腐"), R.id.main_list_dianxuan);
		View chose = dialog().getWindow().getDecorView();
		// The middle size button is labelled 中.
		assertEquals("中", text(chose, R.id.guige_B2));
		click(chose, R.id.guige_B3);
		// The large size shows at 36.0 in the title, and picking 中 again confirms 27.0.
		assertEquals("36.0元/大", text(chose, R.id.chose_dish_name));
		click(chose, R.id.guige_B2);
		click(chose, R.id.chose_queding);
		assertEquals("中", lines().get(0).getmUnit());
		assertEquals(27f, lines().get(0).getmPrice(), 0);
	}

	@Test
	public void aFlavourIsFoundByItsCode() throws Exception {
		MainActivity menu = menu();
		click(row(menu, "水煮鱼"), R.id.main_list_dianxuan);
		ChoseDialog chose = (ChoseDialog) dialog();
		click(chose.getWindow().getDecorView(), R.id.chose_kouwei);
		KouWeiDialog kouwei = (KouWeiDialog) dialog();
		click(kouwei.getWindow().getDecorView(), R.id.kw_ET);
		AlertDialog search = (AlertDialog) dialog();
		((EditText) search.findViewById(R.id.taocan_zixuan_et)).setText("byc");
		ListView found = (ListView) search.findViewById(R.id.taocan_zixuan_lv);
		// A flavour code search lists numbered names, and picking the first one marks it on the
		// flavour dialog.
		assertEquals("1、不要葱", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		click(kouwei.getWindow().getDecorView(), R.id.kw_queding);
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		assertEquals("不要葱", lines().get(0).getmFlavorNames());
		// The line keeps the flavour's id as well as its name.
		assertEquals("21", lines().get(0).getmFlavorIds());
	}

	/** 45 flavours, 100 to 144 named 口味0 to 口味44, in group 1; with top, group 1 is the flavour 辣度. */
	private static void manyFlavours(boolean top) throws Exception {
		// Each row is id, name, group, code, then 0, in the order saveTables receives them.
		JSONArray rows = new JSONArray();
		// With top, the row added first comes ahead of the 45 rows, so it shows before them in the
		// flavour list.
		if (top)
			rows.put(new JSONArray().put("1").put("辣度").put("1").put("LD").put(0));
		// Ids run 100 + i, so 口味21 has id 121.
		for (int i = 0; i < 45; i++)
			rows.put(new JSONArray().put(String.valueOf(100 + i)).put("口味" + i).put("1").put("KW" + i).put(0));
		DBOperator.getInstance().saveTables(new JSONObject().put("flavor", rows));
		// The data is reloaded so dialogs opened after this see the new flavour rows.
		DataStore.getInstance().initDishesData();
	}

	private static int background(View parent, int id) {
		// Gives the drawable resource that the view's background was made from, which marks a
		// picked flavour button.
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Opens 水煮鱼's flavours, taps the first button, pages on to the third page of 口味, then goes
	 * Back twice, picking 口味21 on the second page on the way.
	 */
	private static ChoseDialog backTwiceFromTheThirdFlavourPage() throws Exception {
		MainActivity menu = menu();
		click(row(menu, "水煮鱼"), R.id.main_list_dianxuan);
		ChoseDialog chose = (ChoseDialog) dialog();
		click(chose.getWindow().getDecorView(), R.id.chose_kouwei);
		View kouwei = dialog().getWindow().getDecorView();
		// On a one-level list this first tap picks 口味0; under 辣度 it opens the group and picks
		// nothing.
		click(kouwei, R.id.kw_B1);
		// Two pages on: 20 flavours per page, so the third page starts at 口味40.
		click(kouwei, R.id.kw_xiaye);
		click(kouwei, R.id.kw_xiaye);
		click(kouwei, R.id.kw_fanhui);
		// One Back goes from the third page to the second, which starts at 口味20.
		assertEquals("口味20", text(kouwei, R.id.kw_B1));
		// kw_B2 on the second page picks 口味21.
		click(kouwei, R.id.kw_B2);
		click(kouwei, R.id.kw_fanhui);
		assertEquals("口味0", text(kouwei, R.id.kw_B1));
		return chose;
	}

	@Test
	public void backOnAOneLevelFlavourListGoesBackAPageAndKeepsTheMarks() throws Exception {
		manyFlavours(false);
		ChoseDialog chose = backTwiceFromTheThirdFlavourPage();
		View kouwei = dialog().getWindow().getDecorView();
		// The mark on 口味0 survives the paging, and 口味1 on the same page stays unmarked.
		assertEquals(R.drawable.blue_inverse, background(kouwei, R.id.kw_B1));
		assertEquals(R.drawable.roomdesk_inverse, background(kouwei, R.id.kw_B2));
		click(kouwei, R.id.kw_queding);
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		// Both picks are kept, 口味0 and 口味21, as ids 100 and 121.
		assertEquals("100,121", lines().get(0).getmFlavorIds());
	}

	@Test
	public void backOnASecondLevelFlavourPageGoesBackOnePageAtATime() throws Exception {
		manyFlavours(true);
		ChoseDialog chose = backTwiceFromTheThirdFlavourPage();
		View kouwei = dialog().getWindow().getDecorView();
		// A third Back leaves the group's pages for the top level, where 辣度 shows again.
		click(kouwei, R.id.kw_fanhui);
		assertEquals("辣度", text(kouwei, R.id.kw_B1));
		click(kouwei, R.id.kw_queding);
		click(chose.getWindow().getDecorView(), R.id.chose_queding);
		// Only 口味21 was picked, because the first tap opened 辣度 rather than picking.
		assertEquals("121", lines().get(0).getmFlavorIds());
	}

	@Test
	public void aCategoryWithNoParentIsAGroupOfItsOwn() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBOperator.getInstance().getDatabaseFile().getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The database is changed directly, so DataStore is reloaded before the menu is built.
		db.execSQL("UPDATE category SET parent_code = NULL WHERE code = '2'");
		db.close();
		DataStore.getInstance().initDishesData();
		MainActivity menu = menu();
		// 凉菜 now shows as a group, and clicking it as a group still lists its dishes.
		category(menu, "凉菜");
		assertEquals(List.of("拍黄瓜", "夫妻肺片"), shown(menu));
	}
}
