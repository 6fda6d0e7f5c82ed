/*
 * Drives the order-list screen under Robolectric against a stub restaurant server that is started
 * fresh for every test, and checks both what the screen shows and what the server then reports
 * through MainClient. Each test first builds state through the shared singletons (DataStore's
 * current desk, its lines and MainClient's server calls) and only then calls start(). The helpers
 * then act as a waiter would: they tap the other-functions menu by item index, walk the
 * room-and-desk picker, and answer whichever dialog TestHost reports as current.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.answer;
import static com.dalnolor.dishes.TestHost.dialog;
import static com.dalnolor.dishes.TestHost.lines;
import static com.dalnolor.dishes.TestHost.login;
import static com.dalnolor.dishes.TestHost.message;
import static com.dalnolor.dishes.TestHost.title;
import static com.dalnolor.dishes.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DBOperator;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RestaurantServer;

/** The order list, part 1: login, desk, send, pay, print, restore and paste, merge and move. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	/**
	 * Stub server the app talks to. It is stopped after each test so the next test starts from a
	 * new one.
	 */
	private RestaurantServer server;
	private OrderedDishesActivity list;

	/**
	 * Resets the app, installs the bundled data and starts the stub server, so every test begins
	 * from the same dishes, desks and rooms.
	 */
	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		TestHost.installBundledData();
		server = TestHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Builds and fully sets up the activity, then waits on a condition that already holds. Tests
	 * arrange DataStore before calling this, and their asserts right after it show the screen
	 * reflecting that state.
	 */
	private void start() throws Exception {
		list = Robolectric.buildActivity(OrderedDishesActivity.class).setup().get();
		waitFor(() -> true);
	}

	/** Opens the desk on the server for waiter 1001 and makes it current, as a waiter left it. */
	private static DeskInfo takeDesk(String id, int guests) throws Exception {
		MainClient.getInstance().selectDesk(id, guests, "1001", "");
		// Desk states are fetched before the local DeskInfo is looked up and given the server's
		// detail. The desk then replaces the current desk, so later order() calls add to it.
		MainClient.getInstance().getDesksState();
		DeskInfo desk = DataStore.getInstance().getDesksDataStore().getDeskInfo(id);
		desk.setDeskDetailInfo(MainClient.getInstance().getDeskDetail(id, ""));
		DataStore.getInstance().setmNowDesk(desk);
		return desk;
	}

	/** A line not yet sent, on the current desk. */
	private static DeskDishInfo order(String dishId, float count) {
		// The line is built from the bundled dish record and only given a count. It has no uid or
		// server id until a send, as anOrderIsBookedOnce checks.
		DeskDishInfo line = new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo(dishId));
		line.setmCount(count);
		lines().add(line);
		return line;
	}

	/**
	 * These two overloads read a TextView's text by view id, one from a dialog and one from the
	 * activity.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(OrderedDishesActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses an item of the other-functions menu. */
	private void menu(int item) throws Exception {
		// Items are picked by their position in the menu list. These tests use 0 to pay, 1 to
		// print, 2 to restore deleted lines, 3 to copy, 4 to paste, 6 to merge and 12 to move.
		list.findViewById(R.id.btn_otherfunction).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(item);
		waitFor(() -> true);
	}

	/** In the desk picker shown last: waits for the desk states, taps the room, then the desk. */
	private static void pickDesk(int room, int desk) throws Exception {
		// Taps only after the last shown dialog is a ProgressDialog that is no longer showing,
		// which is taken as the end of the desk-state load.
		waitFor(() -> last(ShadowDialog.getShownDialogs()) instanceof ProgressDialog
				&& !last(ShadowDialog.getShownDialogs()).isShowing());
		Dialog picker = null;
		// Keeps the last RoomDeskDialog in the shown list, because earlier pickers may still be
		// recorded there. If none was shown, picker stays null and the clicks below throw.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof RoomDeskDialog)
				picker = d;
		// The same three buttons serve both levels. The first click picks the room, the picker
		// relabels the buttons with that room's desks, and the second click picks the desk. An
		// index above 2 overruns the array.
		int[] buttons = { R.id.rd_B1, R.id.rd_B2, R.id.rd_B3 };
		picker.findViewById(buttons[room]).performClick();
		picker.findViewById(buttons[desk]).performClick();
		picker.findViewById(R.id.rd_queding).performClick();
		waitFor(() -> true);
	}

	/**
	 * Expects a non-empty list; an empty one throws.
	 */
	private static Dialog last(List<Dialog> dialogs) {
		return dialogs.get(dialogs.size() - 1);
	}

	/** Sends the current desk's unsent lines and takes the server's bill, as a send leaves it. */
	private static void sendNow() throws Exception {
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		// Books the lines through MainClient directly instead of the send button. It then replaces
		// the local detail with the server's, so the lines come back in the state the server gives
		// sent lines.
		MainClient.getInstance().newOrder(desk.getDeskDetailInfo());
		desk.setDeskDetailInfo(MainClient.getInstance().getDeskDetail(desk.getId(), ""));
	}

	private static void waitForTitle(String title) throws Exception {
		// Polls until the current dialog is an AlertDialog with this title. The assert repeats the
		// check so that a mismatch fails with both titles shown.
		waitFor(() -> dialog() instanceof AlertDialog && title.equals(title(dialog())));
		assertEquals(title, title(dialog()));
	}

	@Test
	public void aWaiterLogsInWithTheLastIdFilledInAndLogsOut() throws Exception {
		start();
		TextView kefu = list.findViewById(R.id.ordered_kefu);
		assertEquals("登录", kefu.getText().toString());
		kefu.performClick();
		login("1001", "123");
		waitForTitle("登录成功");
		assertEquals("注销", kefu.getText().toString());
		// After login the other-functions button appears and the waiter's name is shown. After
		// logout the button is gone and DataStore's waiter flag is cleared.
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_otherfunction).getVisibility());
		assertEquals("张三", ((TextView) list.findViewById(R.id.ordered_dishes_fuwuyuan_name)).getText().toString());

		kefu.performClick();
		assertEquals("注销成功", title(dialog()));
		assertEquals("登录", kefu.getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.btn_otherfunction).getVisibility());
		assertFalse(DataStore.getInstance().ismIsfuwuyuan());
		// Opening login again checks that the id of the last waiter is still filled in.
		kefu.performClick();
		assertEquals("1001", text(dialog(), R.id.name));
	}

	@Test
	public void theDeskButtonOpensAFreeDeskForTheGuestsAndTakesTheOfflineOrder() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		// The line is ordered on the offline current desk before any desk is picked. Keeping that
		// DeskInfo lets the test check that the merge empties it.
		DeskInfo offline = DataStore.getInstance().getNowDesk();
		DeskDishInfo line = order("103", 2);
		start();
		list.findViewById(R.id.ordered_dishes_desk_number_text).performClick();
		pickDesk(0, 0);
		Dialog open = dialog();
		assertEquals("修改开台,桌台[A01]", text(open, R.id.modify_tx));
		((EditText) open.findViewById(R.id.modify_renshu_ex)).setText("4");
		open.findViewById(R.id.modify_number_ex).performClick();
		// Item 1 of the waiter list is waiter 1002, which replaces the default 1001, as the next
		// assert shows.
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		assertEquals("1002", text(open, R.id.modify_number_ex));
		open.findViewById(R.id.modify_queding).performClick();
		// Confirming with unsent lines on the offline desk asks whether to merge. Answering yes
		// moves the line onto A01.
		assertEquals("是否合并", title(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);

		DeskInfo desk = DataStore.getInstance().getNowDesk();
		assertEquals("A01", desk.getName());
		assertEquals(4, desk.getDeskDetailInfo().getmClientNum());
		assertEquals(Collections.singletonList(line), desk.getDeskDetailInfo().getmDeskDishInfos());
		assertTrue(offline.getDeskDetailInfo().getmDeskDishInfos().isEmpty());
		// The ListView count is the header plus the rows, so 2 means the one moved line.
		assertEquals(2, ((ListView) list.findViewById(R.id.ordered_dishes_listview)).getCount());
		assertEquals("桌台:A01", text(list, R.id.ordered_dishes_desk_number_text));
		// The server's bill confirms the opening used the typed guest count and the chosen waiter.
		DeskDetailInfo bill = MainClient.getInstance().getDeskDetail("1", "");
		assertEquals("6", bill.getmDeskState());
		assertEquals(4, bill.getmClientNum());
		assertEquals("1002", bill.getmWaiterID());
	}

	@Test
	public void aFreeDeskOpenedForATemporaryDesksGuestsKeepsTheirCount() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		// Four guests are set on the offline desk. Picking A01 without touching the count keeps 4,
		// both locally and on the server.
		DataStore.getInstance().getNowDesk().getDeskDetailInfo().setmClientNum(4);
		start();
		list.findViewById(R.id.ordered_dishes_desk_number_text).performClick();
		pickDesk(0, 0);
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		assertEquals("A01", desk.getName());
		assertEquals(4, desk.getDeskDetailInfo().getmClientNum());
		assertEquals(4, MainClient.getInstance().getDeskDetail("1", "").getmClientNum());
	}

	@Test
	public void theDeskPickerShowsTheFirstTwentyOfMoreRooms() throws Exception {
		// Twenty-one rooms in all: "1", "2", and "30" to "48".
		JSONArray rooms = new JSONArray().put(new JSONArray().put("1").put("大厅")).put(new JSONArray().put("2").put("包间"));
		for (int i = 30; i < 49; i++) // keys after "2"
			rooms.put(new JSONArray().put(String.valueOf(i)).put("雅间" + i));
		// The room list is saved, and initDishesData reloads it so the picker reads the new rooms.
		DBOperator.getInstance().saveTables(new JSONObject().put("room", rooms));
		DataStore.getInstance().initDishesData();
		DataStore.getInstance().setmIsfuwuyuan(true);
		start();
		list.findViewById(R.id.ordered_dishes_desk_number_text).performClick();
		Dialog picker = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof RoomDeskDialog)
				picker = d;
		// Only the first twenty rooms are shown, so rd_B20 holds 雅间47 and 雅间48 gets no button.
		assertEquals("雅间47", text(picker, R.id.rd_B20));
		// Tapping a room relabels the buttons with its desks. rd_fanhui goes back to the same
		// twenty rooms, and a normal pick still opens the desk.
		picker.findViewById(R.id.rd_B1).performClick();
		assertEquals("A01", text(picker, R.id.rd_B1));
		picker.findViewById(R.id.rd_fanhui).performClick();
		assertEquals("大厅", text(picker, R.id.rd_B1));
		assertEquals("雅间47", text(picker, R.id.rd_B20));
		pickDesk(0, 0);
		assertEquals("修改开台,桌台[A01]", text(dialog(), R.id.modify_tx));
	}

	@Test
	public void sendBooksTheUnsentLinesAndTheListShowsTheServersBill() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		order("103", 2);
		// A saved copy of the unsent order is written to disk first, and the successful send must
		// clear it.
		DataStore.getInstance().getNowDesk().getDeskDetailInfo().saveOrders2disk();
		start();
		list.findViewById(R.id.btn_send).performClick();
		waitForTitle("成功");
		assertEquals("下单成功,共1道菜", message(dialog()));
		assertFalse(DataStore.getInstance().getNowDesk().getDeskDetailInfo().hasSavedOrder());
		assertEquals(1, lines().size());
		// The single line comes back in state 1. The bill is 36: two portions of dish 103 at 18
		// each.
		assertEquals(1, lines().get(0).getmState());
		assertEquals(36f, DataStore.getInstance().getNowDesk().getDeskDetailInfo().getPayFor(), 0.001);
		ListView view = list.findViewById(R.id.ordered_dishes_listview);
		assertEquals(2, view.getCount());
	}

	@Test
	public void anOrderIsBookedOnceAndARefusedOneStaysUnsent() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		DeskDishInfo line = order("103", 2);
		start();
		list.findViewById(R.id.btn_send).performClick();
		waitForTitle("成功");
		// The send gives the line a uid, the reloaded line keeps that uid, and it also carries a
		// non-empty server id.
		assertNotEquals(0, line.getmUid());
		assertEquals(line.getmUid(), lines().get(0).getmUid());
		assertNotEquals("", lines().get(0).getmId());
		// a second send has nothing left to send
		ShadowDialog.reset();
		list.findViewById(R.id.btn_send).performClick();
		waitFor(() -> dialog() != null && !dialog().isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(1, MainClient.getInstance().getDeskDetail("1", "").getmDeskDishInfos().size());
		// the sold-out dish is refused with the server's reason and stays unsent, the desk too
		Constants.SENDCLOSE = true;
		order("106", 1);
		list.findViewById(R.id.btn_send).performClick();
		waitForTitle("失败");
		// Dish 106 is sold out on the stub server. The message names it with its remaining count,
		// the line keeps state 101, and the server still has only the first line.
		assertEquals("[拍黄瓜]已沽清,剩余0", message(dialog()));
		assertEquals(101, lines().get(1).getmState());
		assertEquals(1, MainClient.getInstance().getDeskDetail("1", "").getmDeskDishInfos().size());
	}

	@Test
	public void sendingFromTheOfflineDeskAsksForADeskFirst() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		order("103", 2);
		start();
		// Send with no desk open shows the desk picker first. The open dialog is confirmed as it
		// stands and the merge prompt is answered yes, after which the send goes through on A01.
		list.findViewById(R.id.btn_send).performClick();
		pickDesk(0, 0);
		dialog().findViewById(R.id.modify_queding).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForTitle("成功");
		assertEquals("A01", DataStore.getInstance().getNowDesk().getName());
		assertEquals(1, lines().get(0).getmState());
		assertEquals(1, MainClient.getInstance().getDeskDetail("1", "").getmDeskDishInfos().size());
	}

	/** Opens the pay dialog and types the amount paid. */
	private AlertDialog pay(String amount) throws Exception {
		// Menu item 0 opens the pay dialog. The title check fails at once if another item opened
		// instead.
		menu(0);
		AlertDialog pay = (AlertDialog) dialog();
		assertEquals("请输入付款金额(元)。", title(dialog()));
		((EditText) pay.findViewById(R.id.pay_et)).setText(amount);
		return pay;
	}

	@Test
	public void paymentSettlesTheBillWithItsUnsentLines() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		DeskDishInfo soldOut = order("106", 1);
		order("103", 2);
		start();
		// a refused payment leaves the next send a plain order
		pay("100");
		answer(DialogInterface.BUTTON_POSITIVE);
		// The payment fails while the sold-out 106 is among the unsent lines. Removing it and
		// sending books one dish, which shows the refused payment booked nothing.
		waitForTitle("失败");
		lines().remove(soldOut);
		list.findViewById(R.id.btn_send).performClick();
		waitForTitle("成功");
		assertEquals("下单成功,共1道菜", message(dialog()));
		// Clears the shown dialogs so the earlier 成功 alert cannot satisfy the next wait.
		ShadowDialog.reset();
		AlertDialog pay = pay("40");
		// Due 36 and paid 40 give change of 4, shown with two decimals. The desk then takes state
		// 7 and the line stays in state 1.
		assertEquals("应付金额:36元", text(pay, R.id.pay_yingfu));
		assertEquals("找零:4元", text(pay, R.id.pay_zhaoling));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForTitle("成功");
		assertEquals("结账成功,找零4.00元", message(dialog()));
		assertEquals("7", DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskState());
		assertEquals(1, lines().get(0).getmState());
	}

	@Test
	public void aPaymentBelowTheBillAndItsUnsentLinesIsRefused() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		order("101", 1);
		// One 101 is sent and two 103 stay unsent, so the amount due is 28 + 36 = 64. This shows
		// the unsent lines count toward it.
		sendNow();
		order("103", 2);
		start();
		AlertDialog pay = pay("");
		assertEquals("应付金额:64元", text(pay, R.id.pay_yingfu));
		// Empty input is refused with an error and the dialog stays open. 50 is below 64, so it is
		// refused the same way.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isShowing());
		assertEquals("支付金额不足！", String.valueOf(((EditText) pay.findViewById(R.id.pay_et)).getError()));
		((EditText) pay.findViewById(R.id.pay_et)).setText("50");
		((EditText) pay.findViewById(R.id.pay_et)).setError(null);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isShowing());
		assertEquals("支付金额不足！", String.valueOf(((EditText) pay.findViewById(R.id.pay_et)).getError()));
		((EditText) pay.findViewById(R.id.pay_et)).setText(".");
		((EditText) pay.findViewById(R.id.pay_et)).setError(null);
		// A lone decimal point also keeps the dialog open, and the server desk stays in state 6,
		// unpaid. The negative button then closes the dialog.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isShowing());
		assertEquals("6", MainClient.getInstance().getDeskDetail("1", "").getmDeskState());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(pay.isShowing());
	}

	@Test
	public void theBillIsPrintedAtTheServer() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stub server writes its printout to this stream. Autoflush makes the bytes readable
		// right after the menu action.
		server.printer = new PrintStream(printed, true, "UTF-8");
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		order("103", 2);
		sendNow();
		start();
		menu(1);
		// Line separators are normalised to \n so the expected text holds on any platform.
		// Quantity and price are printed with two decimals.
		assertEquals("桌号:A01 人数:4 单号:1001\n麻婆豆腐 2.00例 36.00\n合计:36.00 已付:0.00\n",
				printed.toString("UTF-8").replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void theBillIsPrintedOnTheBluetoothPrinterConnectedOnThePrintScreen() throws Exception {
		// The permission, an enabled adapter and one bonded device let PrintActivity list the
		// printer. Tapping row 0 connects, and the wait ends when the BT service reports state 3.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("Printer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		Constants.USEBLUETOOTH = true;
		PrintActivity connect = Robolectric.buildActivity(PrintActivity.class).setup().get();
		shadowOf((ListView) connect.findViewById(R.id.lv_device)).performItemClick(0);
		waitFor(() -> DataStore.getInstance().getmBTService().getState() == 3);

		DataStore.getInstance().setmIsfuwuyuan(true);
		DeskInfo desk = takeDesk("1", 4);
		order("103", 2);
		sendNow();
		start();
		// a zone where it is now 15 o'clock, so the printed hour is an afternoon one
		TimeZone zone = TimeZone.getDefault();
		// With the UTC hour at 9 the offset is 15 - 9 = +06, giving GMT+06:00; at 20 it is
		// GMT-05:00. The default zone is restored right after printing so later code keeps the
		// original zone.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - utcHour)));
		menu(1);
		TimeZone.setDefault(zone);
		// The printed bytes are taken from the shadow socket's output sink, read all at once and
		// decoded as GBK.
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		String bill = new String(bytes, "GBK");
		String head = "        点菜单\n桌号:A01  人数:4\n单号:1001\n服务员:1001  开台:"
				+ desk.getDeskDetailInfo().getmBeginTime() + "\n"
				+ "麻婆豆腐   2.00例      36.00\n合计:36.00 元\n打印时间:";
		assertTrue(bill, bill.startsWith(head));
		// The hour may roll over between setting the zone and printing, so both 15 and 16 are
		// accepted. The bill ends with \n\r\n.
		assertTrue(bill, bill.substring(head.length()).matches("\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d:\\d\\d\n\r\n"));
	}

	@Test
	public void deletedLinesAreRestoredAndTheOrderIsCopiedAndPasted() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("1", 4);
		DeskDishInfo line = order("103", 2);
		start();
		ListView view = list.findViewById(R.id.ordered_dishes_listview);
		// Adapter position 1 is the first row, since position 0 is the header. Its delete button
		// removes the unsent line.
		view.getAdapter().getView(1, null, view).findViewById(R.id.btn_order_item_del).performClick();
		assertTrue(lines().isEmpty());
		menu(2);
		assertEquals(Collections.singletonList(line), lines());
		// The total counts lines, not portions, so the restored two portions of 103 show as 1份 at
		// 36.
		assertEquals("数量:\t1份  总价:\t36元", text(list, R.id.ordered_dishes_total_price_text));

		// Item 3 copies the order and takeDesk switches to desk 2. Item 4 then pastes there a new
		// unsent line (state 101) with the same dish and count.
		menu(3);
		DeskInfo other = takeDesk("2", 2);
		menu(4);
		assertEquals(1, other.getDeskDetailInfo().getmDeskDishInfos().size());
		DeskDishInfo pasted = other.getDeskDetailInfo().getmDeskDishInfos().get(0);
		assertEquals("103", pasted.getmDishInfoId());
		assertEquals(2f, pasted.getmCount(), 0);
		assertEquals(101, pasted.getmState());
	}

	@Test
	public void desksAreMergedAndThePartyMovesToAnotherDesk() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		// Desk 2 gets a sent 101. Desk 1, left current, gets a sent 103 and an unsent 108.
		takeDesk("2", 2);
		order("101", 1);
		sendNow();
		takeDesk("1", 4);
		order("103", 2);
		sendNow();
		order("108", 1);
		start();
		menu(6);
		pickDesk(0, 1);
		// Merging A01 into A02 makes A02 current, with both sent lines plus the unsent 108 last: 3
		// lines at 28 + 36 + 2 = 66. The server puts desk 1 in state 1 and sums the guests, 2 + 4
		// = 6.
		assertEquals("桌台[A01]与[A02]并台成功。", message(dialog()));
		assertEquals("A02", DataStore.getInstance().getNowDesk().getName());
		assertEquals(3, lines().size());
		assertEquals(101, lines().get(2).getmState());
		assertEquals("数量:\t3份  总价:\t66元", text(list, R.id.ordered_dishes_total_price_text));
		assertEquals("1", MainClient.getInstance().getDeskDetail("1", "").getmDeskState());
		DeskDetailInfo merged = MainClient.getInstance().getDeskDetail("2", "");
		assertEquals(2, merged.getmDeskDishInfos().size());
		assertEquals(6, merged.getmClientNum());

		// Item 12 moves the party from A02 to the free A03. A02 returns to state 1, and A03
		// carries the same consume id.
		menu(12);
		pickDesk(0, 2);
		assertEquals("从桌台[A02]到桌台[A03]换台成功。", message(dialog()));
		assertEquals("A03", DataStore.getInstance().getNowDesk().getName());
		assertEquals("1", MainClient.getInstance().getDeskDetail("2", "").getmDeskState());
		assertEquals(merged.getmConsumeId(), MainClient.getInstance().getDeskDetail("3", "").getmConsumeId());
	}

	@Test
	public void aMoveToATakenDeskIsRefusedAndTheSameDeskDoesNothing() throws Exception {
		DataStore.getInstance().setmIsfuwuyuan(true);
		takeDesk("2", 2);
		DeskInfo desk = takeDesk("1", 4);
		start();
		menu(12);
		// A02 is taken, so the move is refused with a notice, and the current desk object stays
		// the same.
		pickDesk(0, 1);
		assertEquals("提示", title(dialog()));
		assertEquals("桌台[A02]不是空台", message(dialog()));
		assertSame(desk, DataStore.getInstance().getNowDesk());

		ShadowDialog.reset();
		// Merging the current desk with itself shows no alert, keeps the desk, and leaves both
		// server desks in state 6.
		menu(6);
		pickDesk(0, 0);
		assertSame(desk, DataStore.getInstance().getNowDesk());
		assertFalse(dialog() instanceof AlertDialog && dialog().isShowing());
		assertEquals("6", MainClient.getInstance().getDeskDetail("1", "").getmDeskState());
		assertEquals("6", MainClient.getInstance().getDeskDetail("2", "").getmDeskState());
	}
}
