/*
 * Exercises the order list's other-functions tools, its per-row buttons and the served-dish
 * notices against a fresh stub server for each test. Each test first books lines on the server
 * with sentDesk and adds unsent lines to the current desk, then starts the activity. Menu items
 * are picked by index, and results are checked both on the drawn rows and on the server's copy of
 * the desk. Several tests change global Constants fields, so tearDown restores them and closes any
 * started activity before the next test.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.answer;
import static com.dalnolor.dishes.TestHost.dialog;
import static com.dalnolor.dishes.TestHost.lines;
import static com.dalnolor.dishes.TestHost.message;
import static com.dalnolor.dishes.TestHost.title;
import static com.dalnolor.dishes.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.RestaurantServer;

/** The order list's tools: served, all-unsent actions, flavours, clear, gift, sold-out, scan, rows, notices. */
@RunWith(RobolectricTestRunner.class)
public class OrderListToolsTest {
	private RestaurantServer server;
	/**
	 * Controller of the activity under test, kept so tearDown can close it. It is null when
	 * nothing was started or a test already closed it.
	 */
	private ActivityController<?> controller;

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		TestHost.installBundledData();
		server = TestHost.startServer();
		// Every test here runs with the waiter flag set.
		DataStore.getInstance().setmIsfuwuyuan(true);
	}

	@After
	public void tearDown() throws Exception {
		// Closes the activity through pause, stop and destroy. It then restores the Constants that
		// tests change: polling off, IDLE back to 20 and an empty whole-table request.
		if (controller != null)
			controller.pause().stop().destroy();
		Constants.ISLUNXUN = false;
		Constants.IDLE = 20;
		Constants.ZHENGZHUOYAOQIU = "";
		server.stop();
	}

	private static DeskDishInfo line(String dishId) {
		// Builds a line for the bundled dish without adding it to any desk.
		return new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo(dishId));
	}

	private static DeskDishInfo member(String dishId) {
		DeskDishInfo member = line(dishId);
		// Marks the line as a set-meal member. Tests place members right after their set line, and
		// such rows are drawn with -- in place of an index.
		member.setmIsPackageDish(true);
		return member;
	}

	/** Opens desk A01 on the server, sends these lines and makes it the current desk. */
	private static DeskInfo sentDesk(DeskDishInfo... sent) throws Exception {
		// Opens desk 1 for two guests as waiter 1001. With no lines it only opens the desk;
		// otherwise the lines go into the server detail and are booked by one newOrder.
		DeskInfo desk = DataStore.getInstance().getDesksDataStore().getDeskInfo("1");
		MainClient.getInstance().selectDesk("1", 2, "1001", "");
		DeskDetailInfo detail = MainClient.getInstance().getDeskDetail("1", "");
		for (DeskDishInfo l : sent)
			detail.getmDeskDishInfos().add(l);
		if (sent.length > 0)
			MainClient.getInstance().newOrder(detail);
		// The detail is read back by consume id so the local desk holds the server's version of
		// the booked lines.
		desk.setDeskDetailInfo(MainClient.getInstance().getDeskDetail("1", detail.getmConsumeId()));
		DataStore.getInstance().setmNowDesk(desk);
		return desk;
	}

	private static DeskDetailInfo serverDetail() throws Exception {
		return MainClient.getInstance().getDeskDetail("1", "");
	}

	private <T extends Activity> T start(Class<T> type) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		// Stored before the wait so tearDown closes the activity even if a later step fails.
		controller = c;
		waitFor(() -> true);
		return c.get();
	}

	/** Picks an item of the order list's other-functions menu. */
	private static void menu(OrderedDishesActivity a, int which) throws Exception {
		a.findViewById(R.id.btn_otherfunction).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(which);
		waitFor(() -> true);
	}

	private static void pick(int which) throws Exception {
		// Taps an item of the current list dialog, which must be an AlertDialog.
		shadowOf((AlertDialog) dialog()).clickOnItem(which);
		waitFor(() -> true);
	}

	private static CharSequence[] items() {
		return shadowOf((AlertDialog) dialog()).getItems();
	}

	/** Row i of the list, as the list draws it (position 0 is the header). */
	private static View row(OrderedDishesActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.ordered_dishes_listview);
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void markingASentDishServedShowsItServed() throws Exception {
		sentDesk(line("101"), line("108"));
		lines().add(line("103"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		// Item 5 lists only the two sent lines. Picking 108 marks it served, so row 1 reads 已上菜,
		// 101 stays 已下单, and the unsent 103 is row 2. The server line takes state 3.
		menu(a, 5);
		assertEquals(2, items().length);
		pick(1);
		assertEquals("麻婆豆腐", text(row(a, 2), R.id.ordered_dish_item_name));
		assertEquals("已上菜", text(row(a, 1), R.id.ordered_dish_item_state));
		assertEquals("已下单", text(row(a, 0), R.id.ordered_dish_item_state));
		assertEquals(3, serverDetail().getmDeskDishInfos().get(1).getmState());
	}

	@Test
	public void holdFireAndDeleteAllUnsentDishes() throws Exception {
		sentDesk(line("108"));
		lines().add(line("101"));
		lines().add(line("103"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		menu(a, 8);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lines().get(0).getmServingMode());
		assertEquals(1, lines().get(1).getmServingMode());
		assertEquals(1, lines().get(2).getmServingMode());
		menu(a, 9);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, lines().get(2).getmServingMode());
		menu(a, 7);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lines().size());
		assertEquals("数量:\t1份  总价:\t2元", text(a.findViewById(android.R.id.content), R.id.ordered_dishes_total_price_text));
		assertEquals("米饭", text(row(a, 0), R.id.ordered_dish_item_name));
	}

	@Test
	public void aWholeTableRequestGoesOnEveryUnsentDish() throws Exception {
		sentDesk(line("108"));
		lines().add(line("101"));
		lines().add(line("103"));
		// an earlier request of its own, which holds the id 微辣 has as a part
		lines().get(1).setmFlavorIds("11点上");
		lines().get(1).setmFlavorNames("11点上");
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		// Item 10 opens the flavour picker. The first kw_B1 tap opens a group and the second takes
		// its first flavour, whose id is 11.
		menu(a, 10);
		Dialog kouwei = dialog();
		kouwei.findViewById(R.id.kw_B1).performClick(); // 辣度
		kouwei.findViewById(R.id.kw_B1).performClick(); // 微辣
		((EditText) kouwei.findViewById(R.id.kw_ET)).setText("少盐");
		kouwei.findViewById(R.id.kw_queding).performClick();
		waitFor(() -> true);
		assertEquals("11点上,微辣,少盐", text(row(a, 1), R.id.order_dish_item_taster));
		assertEquals("11点上,11,少盐", lines().get(1).getmFlavorIds());
		assertEquals("微辣,少盐", text(row(a, 2), R.id.order_dish_item_taster));
		assertEquals("11,少盐", lines().get(2).getmFlavorIds());
		assertEquals("微辣,少盐", Constants.ZHENGZHUOYAOQIU);
		assertEquals("", text(row(a, 0), R.id.order_dish_item_taster));
	}

	@Test
	public void clearingTheDeskFreesItOnTheServer() throws Exception {
		sentDesk(line("101"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		// Item 11 leaves an offline desk with an empty id and a list holding only the header. The
		// server puts desk 1 in state 1 with no lines.
		menu(a, 11);
		assertEquals("", DataStore.getInstance().getNowDesk().getId());
		assertEquals(0, ((ListView) a.findViewById(R.id.ordered_dishes_listview)).getAdapter().getCount() - 1);
		assertEquals("数量:\t0份  总价:\t0元", text(a.findViewById(android.R.id.content), R.id.ordered_dishes_total_price_text));
		DeskDetailInfo freed = serverDetail();
		assertEquals("1", freed.getmDeskState());
		assertTrue(freed.getmDeskDishInfos().isEmpty());
	}

	@Test
	public void aDishIsGivenFreeWithAReason() throws Exception {
		sentDesk(line("101"), line("108"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		menu(a, 13);
		// Item 13 lists lines numbered from 1. Taking the first with reason 老顾客 gives it serving
		// mode 7 and reason id 1, both locally and on the server. The total drops from 28 + 2 = 30
		// to 2.
		assertTrue(items()[0].toString().startsWith("1、宫保鸡丁"));
		pick(0);
		assertEquals("请选择赠菜原因", title(dialog()));
		assertEquals("老顾客", items()[0].toString());
		pick(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		DeskDishInfo gift = lines().get(0);
		assertEquals(7, gift.getmServingMode());
		assertEquals("1", gift.getmReasonID());
		assertEquals(2f, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getTotlePrice(), 0.001);
		assertEquals(7, serverDetail().getmDeskDishInfos().get(0).getmServingMode());
	}

	@Test
	public void theSoldOutListShowsTheServersCounts() throws Exception {
		DeskDishInfo cola = line("110");
		sentDesk(cola);
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		menu(a, 14);
		// Item 14 lists dishes with their server stock: 拍黄瓜 is fully sold out and 可乐 has 4 left.
		assertEquals("沽清列表", title(dialog()));
		CharSequence[] names = items();
		assertTrue(names[0].toString().startsWith("拍黄瓜") && names[0].toString().endsWith("已沽清"));
		assertTrue(names[1].toString().startsWith("可乐") && names[1].toString().endsWith("剩余数量:4"));
	}

	@Test
	public void aScannedCodeAddsItsDishesToTheDesk() throws Exception {
		sentDesk();
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		// Item 15 starts CameraActivity, and its result carries the scanned text in the Code
		// extra.
		menu(a, 15);
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Code", "101,2,a/大份;113,1,b/份"));
		waitFor(() -> true);
		// The code yields four lines: dish 101 counted 2 with unit 大份, then set meal 113 followed
		// by its members, drawn with -- in place of an index.
		assertEquals(4, lines().size());
		assertEquals("2大份", text(row(a, 0), R.id.ordered_dish_item_count));
		assertEquals("双人套餐", text(row(a, 1), R.id.ordered_dish_item_name));
		assertEquals("--", text(row(a, 2), R.id.ordered_dish_item_index));
		assertEquals("米饭", text(row(a, 3), R.id.ordered_dish_item_name));
	}

	@Test
	public void eachUnsentRowCanBeHeldDeletedOrModified() throws Exception {
		sentDesk(line("108"));
		lines().add(line("101"));
		lines().add(line("113"));
		lines().add(member("101"));
		lines().add(member("108"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		// Delete is hidden on the sent row 0 and on the member row 3.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.btn_order_item_del).getVisibility());
		assertEquals(View.GONE, row(a, 3).findViewById(R.id.btn_order_item_del).getVisibility());

		row(a, 1).findViewById(R.id.btn_order_item_level).performClick();
		assertEquals(1, lines().get(1).getmServingMode());

		// Deleting the set line at row 2 removes it together with both members. That leaves 2
		// lines and 3 entries in the deleted list.
		row(a, 2).findViewById(R.id.btn_order_item_del).performClick();
		assertEquals(2, lines().size());
		assertEquals(3, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeletedDishInfos().size());

		row(a, 1).findViewById(R.id.btn_order_item_modify).performClick();
		Intent modify = shadowOf(a).getNextStartedActivity();
		assertEquals("modify", modify.getStringExtra("type"));
		assertEquals(1, modify.getIntExtra("position", -1));
		DishDetailActivity detail = Robolectric.buildActivity(DishDetailActivity.class, modify).setup().get();
		detail.findViewById(R.id.add_bt).performClick();
		detail.findViewById(R.id.btn_detail_select).performClick();
		assertEquals(2f, lines().get(1).getmCount(), 0.001);
	}

	private static MediaPlayer player(Activity a) throws Exception {
		// musicPlayer is a private field of the activity, so it is read through reflection.
		Field f = a.getClass().getDeclaredField("musicPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	@Test
	public void theOrderListAnnouncesServedDishes() throws Exception {
		sentDesk(line("101"));
		// XHastenDish with 划菜 marks the sent line served on the server. ISLUNXUN turns polling on,
		// so the list's poll shows the notice and starts the player.
		MainClient.getInstance().XHastenDish(lines().get(0), "1", null, "划菜");
		Constants.ISLUNXUN = true;
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		waitFor(() -> dialog() != null);
		assertEquals("提示", title(dialog()));
		assertEquals("桌台:A01   宫保鸡丁1份已出菜\n", message(dialog()));
		assertTrue(player(a).isPlaying());
	}

	@Test
	public void theNoticeScreenPollsWhenTheNetworkChanges() throws Exception {
		sentDesk(line("101"));
		MainClient.getInstance().XHastenDish(lines().get(0), "1", null, "划菜");
		LunXunActivity a = start(LunXunActivity.class);
		try {
			// No notice appears before the broadcast. The connectivity change starts a poll, which
			// finds the served dish.
			assertNull(dialog());
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			waitFor(() -> dialog() != null);
			assertEquals("桌台:A01   宫保鸡丁1份已出菜\n", message(dialog()));
			assertTrue(player(a).isPlaying());
		} finally {
			// Cancelled in finally so the poll timer stops even when an assert fails.
			if (a.timer != null)
				a.timer.cancel();
		}
	}

	@Test
	public void theNoticeScreenPollsOnOneTimerAndStopsItWhenClosed() throws Exception {
		LunXunActivity a = start(LunXunActivity.class);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> true);
		Timer polling = a.timer;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> true);
		// A second broadcast keeps the same Timer rather than starting another.
		assertSame(polling, a.timer);
		controller.pause().stop().destroy();
		// Cleared so tearDown does not close the activity a second time.
		controller = null;
		try {
			// java.util.Timer throws IllegalStateException on schedule once it is cancelled, so
			// reaching fail means the timer survived the screen closing.
			polling.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("the poll timer runs on after the screen closed");
		} catch (IllegalStateException cancelled) {
			// Timer already cancelled
		}
	}

	@Test
	public void aServedNoticeIsShownOnce() throws Exception {
		sentDesk(line("101"), line("108"));
		MainClient.getInstance().XHastenDish(lines().get(0), "1", null, "划菜");
		Constants.ISLUNXUN = true;
		// IDLE is set to 1 here, below the 20 that tearDown restores.
		Constants.IDLE = 1;
		start(OrderedDishesActivity.class);
		waitFor(() -> dialog() != null);
		Dialog first = dialog();
		assertTrue(message(first).contains("宫保鸡丁"));
		MainClient.getInstance().XHastenDish(lines().get(1), "1", null, "划菜");
		// After 108 is marked served, a new notice names 米饭 but not 宫保鸡丁, so a dish already
		// announced is not shown again.
		waitFor(() -> dialog() != first);
		assertFalse(message(dialog()).contains("宫保鸡丁"));
		assertTrue(message(dialog()).contains("米饭"));
	}

	@Test
	public void aGiftIsRefusedForASetMealMemberOrTooManyPortions() throws Exception {
		sentDesk(line("113"), member("101"), member("108"));
		OrderedDishesActivity a = start(OrderedDishesActivity.class);
		menu(a, 13);
		// The member line is listed with -- instead of a number, and picking it is refused.
		assertTrue(items()[1].toString().startsWith("-- 宫保鸡丁"));
		pick(1);
		assertEquals("此菜是套餐中的项，不能赠送。", message(dialog()));

		menu(a, 13);
		pick(0);
		// The set line is picked with the first reason. 3 portions exceed its single portion, so
		// the gift fails, the count stays 1, and every server line keeps serving mode 0.
		pick(0);
		((EditText) dialog().findViewById(R.id.pnum_edit)).setText("3");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("赠菜失败", message(dialog()));
		assertEquals(1f, lines().get(0).getmCount(), 0);
		for (DeskDishInfo l : serverDetail().getmDeskDishInfos())
			assertEquals(0, l.getmServingMode());

		// a lone decimal point counts as an empty entry, 0 portions
		menu(a, 13);
		pick(0);
		pick(0);
		((EditText) dialog().findViewById(R.id.pnum_edit)).setText(".");
		answer(DialogInterface.BUTTON_POSITIVE);
		// The count is still 1 after the lone decimal point.
		assertEquals(1f, lines().get(0).getmCount(), 0);
	}
}
