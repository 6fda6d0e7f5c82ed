/*
 * Opens the reservation screen the way the order list's desk picker does, against a
 * RestaurantServer started for each test. It checks both outcomes of the complete button: seating
 * the reserved party, and importing the reservation's dishes into the current desk. setUp wipes
 * the app, installs the bundled data, starts the server and pulls desk states, so the stored desks
 * hold the reservation before the screen reads them. Two tests seat the party through MainClient
 * first, as another device would.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.RestaurantServer;

/** The reservation screen: seating a reserved party and importing a reservation. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
	private RestaurantServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		TestHost.installBundledData();
		server = TestHost.startServer();
		// getDesksState writes each desk's state and reservation name into the desks already in
		// the store.
		MainClient.getInstance().getDesksState();
	}

	@After
	public void stopServer() throws Exception {
		// Stopped after every test because each setUp starts a new server on its own port.
		server.stop();
	}

	/** As the order list's desk picker starts it, or with the import flag. */
	private static ReserveActivity start(String deskName, boolean importing) {
		// deskName picks the desk, and isYuDingDaoru true chooses the import path. The import test
		// pairs that flag with a null desk name and a current desk set beforehand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class);
		intent.putExtra("deskName", deskName);
		intent.putExtra("isYuDingDaoru", importing);
		return Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static DeskInfo desk(String name) {
		return DataStore.getInstance().getDesksDataStore().getDeskInfoByName(name);
	}

	@Test
	public void seatingAReservedPartyOpensTheDeskWithItsDishes() throws Exception {
		ReserveActivity reserve = start("B02", false);
		View screen = reserve.getWindow().getDecorView();
		assertEquals("桌台B02:预定信息", text(screen, R.id.reserve_message));
		assertEquals("客户名称:王先生", text(screen, R.id.reserve_id));
		assertEquals("人数:8", text(screen, R.id.reserve_renshu));
		assertEquals("就餐时间:2026-12-16 18:30", text(screen, R.id.reserve_jiucantime));
		ListView list = (ListView) reserve.findViewById(R.id.reserve_listview);
		// Three reserved dishes are listed; row 2 shows 8 bowls of rice at 16 yuan, that is 2 yuan
		// a bowl.
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("米饭", text(row, R.id.reserve_item_name));
		assertEquals("8碗", text(row, R.id.reserve_item_count));
		assertEquals("16元", text(row, R.id.reserve_item_total_price));
		assertEquals("已下单", text(row, R.id.reserve_item_state));

		// Complete opens the seating dialog. The guest count is changed to 6, the list opened from
		// modify_number_ex gets item 1 picked, and then the dialog is confirmed.
		reserve.findViewById(R.id.reserve_wancheng).performClick();
		Dialog open = dialog();
		((EditText) open.findViewById(R.id.modify_renshu_ex)).setText("6");
		open.findViewById(R.id.modify_number_ex).performClick();
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		open.findViewById(R.id.modify_queding).performClick();
		assertTrue(reserve.isFinishing());
		DeskInfo desk = DataStore.getInstance().getNowDesk();
		assertSame(desk("B02"), desk);
		// The bill is fetched from the server by desk id 5. It must carry the typed 6 guests,
		// waiter 1002 and the same consume id the local desk now holds.
		DeskDetailInfo bill = MainClient.getInstance().getDeskDetail("5", "");
		assertEquals(bill.getmConsumeId(), desk.getDeskDetailInfo().getmConsumeId());
		assertEquals(6, bill.getmClientNum());
		assertEquals("1002", bill.getmWaiterID());
		// The local detail ends with two dish lines, although the reservation list showed three.
		assertEquals(2, desk.getDeskDetailInfo().getmDeskDishInfos().size());
	}

	@Test
	public void importingAReservationAddsItsDishesToTheCurrentDesk() throws Exception {
		// With the import flag and no desk name, the screen works on the current desk. So B02 is
		// made current first and given a local line for dish 103.
		DataStore.getInstance().setmNowDesk(desk("B02"));
		desk("B02").getDeskDetailInfo().getmDeskDishInfos()
				.add(new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo("103")));
		ReserveActivity reserve = start(null, true);
		assertEquals("电话:13800000000", text(reserve.getWindow().getDecorView(), R.id.reserve_tle));
		reserve.findViewById(R.id.reserve_wancheng).performClick();
		assertEquals(OrderedDishesActivity.class.getName(),
				shadowOf(reserve).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reserve.isFinishing());
		DeskDetailInfo detail = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		assertEquals(3, detail.getmDeskDishInfos().size());
		assertEquals(MainClient.getInstance().getDeskDetail("5", "").getmConsumeId(), detail.getmConsumeId());
	}

	@Test
	public void aSeatingTheServerRefusesLeavesTheScreenOpenAndTheDeskAsItWas() throws Exception {
		ReserveActivity reserve = start("B02", false);
		// another device seats the party first
		MainClient.getInstance().xYudOpen(desk("B02"), "8", "1001", "5", "");
		DeskInfo before = DataStore.getInstance().getNowDesk();
		reserve.findViewById(R.id.reserve_wancheng).performClick();
		dialog().findViewById(R.id.modify_queding).performClick();
		assertFalse(reserve.isFinishing());
		assertTrue(dialog().isShowing());
		assertSame(before, DataStore.getInstance().getNowDesk());
		// The server refused, so B02's local consume id stays empty even though the server seated
		// the party directly.
		assertEquals("", desk("B02").getDeskDetailInfo().getmConsumeId());
	}

	@Test
	public void aReservationTheServerNoLongerHasClosesTheScreenWithItsMessage() throws Exception {
		// another device seats the party first
		MainClient.getInstance().xYudOpen(desk("B02"), "8", "1001", "5", "");
		ReserveActivity reserve = start("B02", false);
		assertTrue(reserve.isFinishing());
		// The screen checks with the server as it opens, and finishes at once with the
		// no-reservation toast naming the desk.
		assertEquals("桌台[B02]没有预订", ShadowToast.getTextOfLatestToast());
	}
}
