/*
 * Exercises the dish screens under Robolectric on a fresh app with the bundled data installed.
 * Each screen is started with the extras its callers pass, and the tests check what it shows and
 * what it writes to the current desk's order lines. ordered returns the live list of those lines,
 * so changes made by a screen, or by the test directly, are seen at once. Only the sold-out test
 * starts a server, and only for one call.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.dialog;
import static com.dalnolor.dishes.TestHost.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.adapter.ZuofTabAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDishInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.RestaurantServer;

/** The dish screens: detail page, full-screen browser, flavours, methods, request, recipes. */
@RunWith(RobolectricTestRunner.class)
public class DishScreensTest {
	/**
	 * The trailing newline is part of the memo, and both the detail page and the browser show it.
	 */
	private static final String MEMO_101 = "宫保鸡丁：鸡腿肉切丁，配花生米、干辣椒爆炒，酸甜微辣。\n";

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		// Every test begins from the bundled data with no server running.
		TestHost.installBundledData();
	}

	private static IDishesDataStore dishes() {
		return DataStore.getInstance().getDishesDataStore();
	}

	private static List<DeskDishInfo> ordered() {
		return DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras are read as key and value pairs; an odd count reads past the end of the array.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The detail page as the cover's skin (new) or the order list (modify) starts it. */
	private static DishDetailActivity detail(String type, String dishId, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("dishId", dishId);
		// An int extra; a modify start works on the order line at this index.
		intent.putExtra("position", position);
		return Robolectric.buildActivity(DishDetailActivity.class, intent).setup().get();
	}

	/** The full-screen browser as the menu starts it. */
	private static ScreenCaipActivity browser(String dishId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenCaipActivity.class);
		intent.putExtra("mType", "new");
		intent.putExtra("caipID", dishId);
		intent.putExtra("position", 0);
		return Robolectric.buildActivity(ScreenCaipActivity.class, intent).setup().get();
	}

	/** Row 0 of the detail page's tab list, as the list shows it. */
	private static View tabRow(DishDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.zuof_listview);
		// A null recycled view makes the adapter build a new row on each call.
		return list.getAdapter().getView(0, null, list);
	}

	private static void keypad(NumberDialog keypad, int... keys) {
		// Eight backspaces clear whatever the keypad starts with before the digits are typed.
		for (int i = 0; i < 8; i++)
			keypad.findViewById(R.id.B_bs).performClick();
		for (int key : keys)
			keypad.findViewById(key).performClick();
		keypad.findViewById(R.id.B_ok).performClick();
	}

	@Test
	public void theDetailPageShowsADishAndSelectAddsItWithTheChosenOptions() throws Exception {
		DishDetailActivity detail = detail("new", "101", 0);
		assertEquals("宫保鸡丁", text(detail, R.id.name));
		assertEquals(MEMO_101, text(detail, R.id.dish_memo));
		// Height 48 belongs to the dish picture, not to a placeholder.
		assertEquals(48, ((ImageView) detail.findViewById(R.id.dish_detail_image)).getDrawable().getIntrinsicHeight());
		// Swiping from 250 to 20 moves to the next dish, and swiping from 20 to 250 moves back.
		swipe(detail, 250, 20);
		assertEquals("水煮鱼", text(detail, R.id.name));
		assertEquals("鲜鱼片，麻辣。", text(detail, R.id.dish_memo));
		swipe(detail, 20, 250);
		assertEquals("宫保鸡丁", text(detail, R.id.name));

		tabRow(detail).findViewById(R.id.btn_tab_item_2).performClick(); // 多放花生, 2 more
		// Raises the count from 1 to 2.
		detail.findViewById(R.id.add_bt).performClick();
		detail.findViewById(R.id.danw_bt).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(1); // 大份 38
		// Switches the tab list to the request row, where the text is then typed.
		detail.findViewById(R.id.yaoq_bt).performClick();
		((EditText) tabRow(detail).findViewById(R.id.specialreq_text)).setText("少盐");
		// new String gives an equal but distinct object, so the page has to match the dish by
		// value when it restarts.
		DataStore.getInstance().getNowDesk().mCurrDishid = new String("101"); // as the browser leaves it
		detail.onRestart();
		// 80 = 2 × (38 for 大份 + 2 for 多放花生).
		assertEquals("宫保鸡丁  多放花生,少盐  2.0大份  80元", text(detail, R.id.dish_detailtxt));
		detail.findViewById(R.id.btn_detail_select).performClick();
		// Select finishes the page and adds one line that carries the flavours, the unit and the
		// total.
		assertTrue(detail.isFinishing());
		DeskDishInfo line = ordered().get(0);
		assertEquals("多放花生,少盐", line.getmFlavorNames());
		assertEquals("大份", line.getmUnit());
		assertEquals(80f, line.getAllPrice(), 0.001);
	}

	@Test
	public void theDetailPageAsksBeforeASecondPortionModifiesInPlaceAndPricesOnlyMarketDishes() throws Exception {
		detail("new", "103", 0).findViewById(R.id.btn_detail_select).performClick();
		DishDetailActivity again = detail("new", "103", 0);
		// Selecting the same dish a second time asks first instead of adding at once.
		again.findViewById(R.id.btn_detail_select).performClick();
		assertEquals(1, ordered().size());
		assertFalse(again.isFinishing());
		TestHost.answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming adds a second line rather than raising the first line's count.
		assertEquals(2, ordered().size());

		ordered().get(1).setmFlavorIds("21"); // 不要葱
		DishDetailActivity modify = detail("modify", null, 1);
		assertTrue(dishes().getAllFlavorInfos().get(5).isSelected());
		assertFalse(dishes().getAllFlavorInfos().get(0).isSelected()); // 1, 辣度
		assertFalse(dishes().getAllFlavorInfos().get(4).isSelected()); // 2, 忌口
		modify.findViewById(R.id.danw_bt).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(2); // 大, twice the price
		modify.findViewById(R.id.btn_detail_select).performClick();
		assertEquals(2, ordered().size());
		assertEquals("大", ordered().get(1).getmUnit());
		assertEquals(36f, ordered().get(1).getmPrice(), 0.001);
		assertEquals("例", ordered().get(0).getmUnit());

		AlertDialog shown = (AlertDialog) dialog();
		// For a fixed-price dish the price button opens nothing, so the newest dialog is still the
		// earlier one.
		modify.findViewById(R.id.price_bt).performClick();
		assertSame(shown, dialog());
		DishDetailActivity market = detail("new", "105", 0);
		market.findViewById(R.id.price_bt).performClick();
		// Market dish 105 gets a price of 88 typed on the keypad.
		keypad((NumberDialog) dialog(), R.id.B8, R.id.B8);
		market.findViewById(R.id.editTextCount).performClick();
		keypad((NumberDialog) dialog(), R.id.B2, R.id.B_dot, R.id.B5);
		// 220 = 88 × 2.5.
		assertEquals("清蒸石斑鱼    2.5斤  220元", text(market, R.id.dish_detailtxt));

		// the flavour tab's part-filled last row, drawn in a full row's view, leaves its empty slots blank
		ZuofTabAdapter flavours = new ZuofTabAdapter(market, 2, dishes().getDishInfo("105"));
		View row = flavours.getView(0, null, null);
		// Clicking slot 2 of row 0 marks it selected in this view.
		row.findViewById(R.id.btn_tab_item_2).performClick();
		// The same view is then reused for the last row, whose slot 2 has no flavour.
		flavours.getView(flavours.getCount() - 1, row, null);
		TextView empty = (TextView) row.findViewById(R.id.btn_tab_item_2);
		// The reused slot drops the text, the listener and the selected background left over from
		// row 0.
		assertEquals("", empty.getText().toString());
		assertFalse(empty.hasOnClickListeners());
		assertNotEquals(R.drawable.select, shadowOf(empty.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSetMealPricedByItsDishesCostsWhatTheyCost() throws Exception {
		TestHost.setMealPricedByItsDishes("108", "2.25");
		// Selecting set meal 113 opens the set dialog, and moving to the next page and confirming
		// takes the defaults.
		detail("new", "113", 0).findViewById(R.id.btn_detail_select).performClick();
		((SetDialog) dialog()).xiayibu.performClick();
		((SetNextPageDialog) dialog()).queding.performClick();
		assertEquals(32.5f, ordered().get(0).getmPrice(), 0.001); // 28 + 2 × 2.25
	}

	@Test
	public void aSoldOutDishCannotBeOrderedFromEitherDishScreen() throws Exception {
		RestaurantServer server = TestHost.startServer();
		// The server runs only for getDeskDetail, which brings the sold-out list; the list stays
		// known after the server stops.
		try {
				MainClient.getInstance().getDeskDetail("1", ""); // brings the sold-out list
		} finally {
			server.stop();
		}
		DishDetailActivity detail = detail("new", "106", 0);
		// The detail page replaces the memo with a sold-out note and hides select.
		assertEquals("已售完", text(detail, R.id.dish_memo));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_detail_select).getVisibility());
		ScreenCaipActivity browser = browser("106");
		browser.findViewById(R.id.screen_caip_dianxuan).performClick();
		// The browser's order button refuses with a message and adds nothing.
		assertEquals("抱歉，此菜品已沽清。", shadowOf((AlertDialog) dialog()).getMessage().toString());
		assertTrue(ordered().isEmpty());
	}

	private static String page(ViewGroup pages, int id) {
		// Child 1 of the pager is read as the dish on show.
		return ((TextView) pages.getChildAt(1).findViewById(id)).getText().toString();
	}

	@Test
	public void theFullScreenBrowserSwipesOrdersAndTakesBackDishes() throws Exception {
		ScreenCaipActivity browser = browser("102");
		ViewGroup pages = (ViewGroup) browser.findViewById(R.id.screen_page);
		assertEquals("水煮鱼", page(pages, R.id.screen_caip_name));
		// Started on 102, the browser shows 水煮鱼; swiping back shows 101 with its price and unit.
		swipe(pages, 20, 250);
		assertEquals("宫保鸡丁", page(pages, R.id.screen_caip_name));
		assertEquals("￥28.0/份", page(pages, R.id.screen_caip_price));
		assertEquals("简介:" + MEMO_101, text(browser, R.id.screenjianjie));

		browser.findViewById(R.id.screen_caip_dianxuan).performClick();
		((ChoseDialog) dialog()).queding.performClick();
		browser.findViewById(R.id.screen_caip_dianxuan).performClick();
		((ChoseDialog) dialog()).queding.performClick();
		// Two confirmed orders leave a count of 2.0 on a single line.
		assertEquals("X2.0", page(pages, R.id.screen_caip_count));
		browser.findViewById(R.id.screen_caip_reduce).performClick();
		assertEquals("X1.0", page(pages, R.id.screen_caip_count));
		// Reduce takes one portion off that line, which stays in the list.
		assertEquals(1, ordered().size());
		browser.findViewById(R.id.screen_caip_fanhui).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

		// a set meal for two, taken off one set at a time
		ordered().clear();
		// Clearing the list leaves the dish count untouched, so the count is zeroed here.
		DataStore.getInstance().getNowDesk().getDeskDetailInfo().setmDishCount(0);
		browser = browser("113");
		browser.findViewById(R.id.screen_caip_dianxuan).performClick();
		dialog().findViewById(R.id.taocan_xiayibu).performClick();
		// tc_add raises the number of sets to two before confirming.
		dialog().findViewById(R.id.taocan_next_tc_add).performClick();
		dialog().findViewById(R.id.taocan_next_queding).performClick();
		assertEquals(4f, ordered().get(2).getmCount(), 0);
		browser.findViewById(R.id.screen_caip_reduce).performClick();
		assertEquals(2f, ordered().get(2).getmCount(), 0);
		browser.findViewById(R.id.screen_caip_reduce).performClick();
		assertTrue(ordered().isEmpty());
		assertEquals(0, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDishCount());
	}

	@Test
	public void swipingPastTheFirstDishKeepsPicturesAndDescriptionsInStep() throws Exception {
		ScreenCaipActivity browser = browser("101");
		ViewGroup pages = (ViewGroup) browser.findViewById(R.id.screen_page);
		swipe(pages, 20, 250); // nothing before the first dish
		swipe(pages, 250, 20);
		assertEquals("水煮鱼", page(pages, R.id.screen_caip_name));
		// Picture and description stay matched after the swipe that had nothing before it.
		assertEquals("简介:鲜鱼片，麻辣。", text(browser, R.id.screenjianjie));
		swipe(pages, 20, 250);
		assertEquals("宫保鸡丁", page(pages, R.id.screen_caip_name));
		// the dish's picture (64x48), not the 8x8 placeholder
		assertEquals(48, pages.getChildAt(1).getBackground().getIntrinsicHeight());
		assertEquals("简介:" + MEMO_101, text(browser, R.id.screenjianjie));
	}

	@Test
	public void flavoursMethodsAndARequestAreChosenForADish() throws Exception {
		TasteActivity taste = start(TasteActivity.class);
		GridView grid = (GridView) taste.findViewById(R.id.taste_grid);
		assertEquals("微辣", ((TextView) grid.getChildAt(1)).getText().toString());
		grid.getChildAt(1).performClick();
		// Grid cell 1 selects catalogue flavour 1, so the grid keeps catalogue order.
		assertTrue(dishes().getAllFlavorInfos().get(1).isSelected());

		MethodActivity method = start(MethodActivity.class, "dishId", "101");
		grid = (GridView) method.findViewById(R.id.method_grid);
		assertEquals("多放花生", ((TextView) grid.getChildAt(1)).getText().toString());
		grid.getChildAt(1).performClick();
		// Method cell 1 selects dish 101's cook entry 1 in the same way.
		assertTrue(dishes().getDishInfo("101").getCookInfos().get(1).isSelected());

		SpecialReqActivity request = start(SpecialReqActivity.class, "dishId", "101");
		((EditText) request.findViewById(R.id.specialreq_text)).setText("少盐");
		((EditText) request.findViewById(R.id.specialreq_text)).setText("少盐少油");
		// Typing twice updates a single userWrite entry, so 101 ends with its two methods plus
		// that one.
		assertEquals(3, dishes().getDishInfo("101").getCookInfos().size());
		assertTrue(dishes().getDishInfo("101").getCookInfoFromID("userWrite").isSelected());
		request = start(SpecialReqActivity.class, "dishId", "101");
		// A new request screen shows the text kept in that entry.
		assertEquals("少盐少油", ((EditText) request.findViewById(R.id.specialreq_text)).getText().toString());
	}

	@Test
	public void aFlavourOrMethodCellReusedWhileScrollingTogglesWhatItShows() throws Exception {
		TasteActivity taste = start(TasteActivity.class);
		GridView grid = (GridView) taste.findViewById(R.id.taste_grid);
		BaseAdapter cells = (BaseAdapter) grid.getAdapter();
		View cell = cells.getView(0, null, grid);
		cell.performClick();
		// Cell 0's view, passed back as the recycled view, must show flavour 2's own unselected
		// state.
		cell = cells.getView(2, cell, grid);
		assertFalse(cell.isSelected());
		cell.performClick();
		assertTrue(dishes().getAllFlavorInfos().get(0).isSelected());
		assertTrue(dishes().getAllFlavorInfos().get(2).isSelected());
		// Each click reaches its own flavour, and getTasteList returns the ids in grid order.
		assertEquals(List.of(dishes().getAllFlavorInfos().get(0).getId(), dishes().getAllFlavorInfos().get(2).getId()),
				taste.getTasteList());

		MethodActivity method = start(MethodActivity.class, "dishId", "101");
		grid = (GridView) method.findViewById(R.id.method_grid);
		cells = (BaseAdapter) grid.getAdapter();
		cell = cells.getView(0, null, grid);
		cell.performClick();
		cell = cells.getView(1, cell, grid);
		// The method grid recycles its cells the same way.
		assertFalse(cell.isSelected());
		cell.performClick();
		assertTrue(dishes().getDishInfo("101").getCookInfos().get(0).isSelected());
		assertTrue(dishes().getDishInfo("101").getCookInfos().get(1).isSelected());
	}

	@Test
	public void eachRecipeButtonOpensItsPage() throws Exception {
		CaipuActivity recipes = start(CaipuActivity.class);
		ViewGroup buttons = (ViewGroup) recipes.findViewById(R.id.caipu_linearLayout);
		assertEquals(2, buttons.getChildCount());
		// One button per recipe; button 1 is 麻婆豆腐.
		assertEquals("麻婆豆腐", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		WebView web = (WebView) recipes.findViewById(R.id.caipu_webview);
		// Its click loads dish 103's recipe text file from the images folder, and the page has a
		// WebViewClient attached.
		assertEquals("file:///data/data/com.dalnolor.dishes/images/103m.txt", shadowOf(web).getLastLoadedUrl());
		assertNotEquals(null, shadowOf(web).getWebViewClient());
		recipes.findViewById(R.id.caipu_fanhui).performClick();
		// The back button finishes the recipe screen.
		assertTrue(recipes.isFinishing());
	}
}
