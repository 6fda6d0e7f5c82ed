package com.dalnolor.dishes.proto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.TestHost;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.YiChuCai;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RestaurantServer;

/** MainClient against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainClientTest {
	private RestaurantServer server;
	private final MainClient client = MainClient.getInstance();
	private DataStore store;

	@Before
	public void startServer() throws Exception {
		TestHost.freshApp();
		TestHost.installBundledData();
		store = DataStore.getInstance();
		server = TestHost.startServer();
		client.init(Constants.DEVICE_UID, "pda", "127.0.0.1:" + server.getPort(), 7990, null);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private DeskDetailInfo open(String deskId, int guests) throws Exception {
		client.selectDesk(deskId, guests, "1001", "");
		return client.getDeskDetail(deskId, "");
	}

	private DeskDishInfo line(String dishId, float count) {
		DeskDishInfo line = new DeskDishInfo(store.getDishesDataStore().getDishInfo(dishId));
		line.setmCount(count);
		line.setmUid(DataStore.getmDishSeq());
		return line;
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		assertTrue(client.login("1001", "123"));
		try {
			client.login("1001", "999");
			fail();
		} catch (ServerMsgException e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}

	@Test
	public void unreachableServerGivesAMessage() throws Exception {
		server.stop();
		try {
			client.xCheck("", "");
			fail();
		} catch (ServerMsgException e) {
			assertTrue(e.getMessage().startsWith("连接服务器失败"));
		}
	}

	@Test
	public void deskStatesAreWrittenIntoTheStoredDesks() throws Exception {
		DeskInfo reserved = store.getDesksDataStore().getDeskInfo("5");
		open("1", 3);
		client.getDesksState();
		assertEquals("4", reserved.getDeskDetailInfo().getmDeskState());
		assertEquals("王先生", reserved.getDeskDetailInfo().getmResName());
		assertEquals("6", store.getDesksDataStore().getDeskInfo("1").getDeskDetailInfo().getmDeskState());
		assertEquals(3, store.getDesksDataStore().getDeskInfo("1").getDeskDetailInfo().getmClientNum());
	}

	@Test
	public void anOpenedDeskTakesEachOrderLineOnce() throws Exception {
		DeskDetailInfo detail = open("1", 4);
		assertEquals("6", detail.getmDeskState());
		assertEquals("1001", detail.getmWaiterID());
		try {
			client.selectDesk("1", 2, "1001", "");
			fail();
		} catch (ServerMsgException e) {
			assertEquals("桌台[A01]不是空台", e.getMessage());
		}
		detail.getmDeskDishInfos().add(line("101", 2));
		detail.getmDeskDishInfos().add(line("108", 4));
		assertEquals("下单成功,共2道菜", client.newOrder(detail));
		assertEquals("下单成功,共0道菜", client.newOrder(detail));
		DeskDetailInfo bill = client.getDeskDetail("1", detail.getmConsumeId());
		assertEquals(2, bill.getmDeskDishInfos().size());
		assertEquals(1, bill.getmDeskDishInfos().get(0).getmState());
		assertEquals(64f, bill.getPayFor(), 0.001);
		assertEquals(64f, bill.getTotlePrice(), 0.001);
	}

	@Test
	public void aShortPaymentIsRefusedAndAFullOneSettles() throws Exception {
		DeskDetailInfo detail = open("2", 2);
		detail.getmDeskDishInfos().add(line("102", 1));
		try {
			client.newPayOrder(detail, 50, 58);
			fail();
		} catch (ServerMsgException e) {
			assertEquals("付款金额不足,应付58.00元", e.getMessage());
		}
		assertEquals(0, client.getDeskDetail("2", "").getmDeskDishInfos().size());
		assertEquals("结账成功,找零2.00元", client.newPayOrder(detail, 60, 58));
		DeskDetailInfo bill = client.getDeskDetail("2", "");
		assertEquals("7", bill.getmDeskState());
		assertEquals(0f, bill.getPayFor(), 0);
	}

	@Test
	public void soldOutCountsComeWithTheDetailAndLimitOrders() throws Exception {
		DeskDetailInfo detail = open("1", 2);
		assertEquals(0, store.getDishesDataStore().hasDishSellOut("106"));
		assertEquals(5, store.getDishesDataStore().hasDishSellOut("110"));
		detail.getmDeskDishInfos().add(line("110", 6));
		try {
			client.newOrder(detail);
			fail();
		} catch (ServerMsgException e) {
			assertEquals("[可乐]已沽清,剩余5", e.getMessage());
		}
		detail.getmDeskDishInfos().get(0).setmCount(2);
		client.newOrder(detail);
		client.getDeskDetail("1", "");
		assertEquals(3, store.getDishesDataStore().hasDishSellOut("110"));
	}

	@Test
	public void movingAndMergingDesksCarryTheBill() throws Exception {
		DeskDetailInfo a = open("1", 2);
		a.getmDeskDishInfos().add(line("101", 1));
		client.newOrder(a);
		client.xChangeDesk(store.getDesksDataStore().getDeskInfo("1"), store.getDesksDataStore().getDeskInfo("3"));
		DeskDetailInfo moved = client.getDeskDetail("3", "");
		assertEquals(a.getmConsumeId(), moved.getmConsumeId());
		assertEquals("1", client.getDeskDetail("1", "").getmDeskState());

		DeskDetailInfo b = open("4", 5);
		b.getmDeskDishInfos().add(line("108", 5));
		client.newOrder(b);
		client.xUnionDesk(store.getDesksDataStore().getDeskInfo("3"), store.getDesksDataStore().getDeskInfo("4"));
		DeskDetailInfo merged = client.getDeskDetail("4", "");
		assertEquals(7, merged.getmClientNum());
		assertEquals(38f, merged.getPayFor(), 0.001);
		assertEquals("1", client.getDeskDetail("3", "").getmDeskState());
		try {
			client.xUnionDesk(store.getDesksDataStore().getDeskInfo("4"), store.getDesksDataStore().getDeskInfo("2"));
			fail();
		} catch (ServerMsgException e) {
			assertEquals("桌台[A02]未开台", e.getMessage());
		}
	}

	@Test
	public void aGiftTakesPartOfALineOutOfTheTotal() throws Exception {
		DeskDetailInfo detail = open("1", 2);
		detail.getmDeskDishInfos().add(line("101", 3));
		DeskDishInfo member = line("108", 1);
		member.setmIsPackageDish(true);
		detail.getmDeskDishInfos().add(member);
		client.newOrder(detail);
		DeskDetailInfo bill = client.getDeskDetail("1", "");
		client.xRebateDish(bill, bill.getmDeskDishInfos().get(0).getmId(), "1", "1.0");
		bill = client.getDeskDetail("1", "");
		assertEquals(3, bill.getmDeskDishInfos().size());
		assertEquals(7, bill.getmDeskDishInfos().get(2).getmServingMode());
		assertEquals(58f, bill.getPayFor(), 0.001);
		try {
			client.xRebateDish(bill, bill.getmDeskDishInfos().get(1).getmId(), "1", "1.0");
			fail();
		} catch (ServerMsgException e) {
			assertEquals("套餐内的菜品不能赠送", e.getMessage());
		}
	}

	@Test
	public void aServedNoticeIsHandedOutOnce() throws Exception {
		DeskDetailInfo detail = open("1", 2);
		detail.getmDeskDishInfos().add(line("101", 1));
		client.newOrder(detail);
		DeskDetailInfo bill = client.getDeskDetail("1", "");
		client.XHastenDish(bill.getmDeskDishInfos().get(0), "1", null, "划菜");
		assertEquals(3, client.getDeskDetail("1", "").getmDeskDishInfos().get(0).getmState());
		List<YiChuCai> served = client.getYiChuCai("1", bill.getmConsumeId());
		assertEquals("A01 宫保鸡丁 1份", served.get(0).getTaihao() + " " + served.get(0).getCaipin()
				+ " " + served.get(0).getQty() + served.get(0).getDanwei());
		assertTrue(client.getYiChuCai("1", bill.getmConsumeId()).isEmpty());
	}

	@Test
	public void aReservationIsReadAndSeated() throws Exception {
		DeskInfo desk = store.getDesksDataStore().getDeskInfo("5");
		DeskDetailInfo reservation = client.xYudinfo(desk);
		assertEquals("王先生", reservation.getmResName());
		assertEquals("13800000000", reservation.getMtle());
		assertEquals(2, reservation.getmDeskDishInfos().size());
		String consume = client.xYudOpen(desk, "6", "1001", reservation.getId(), "");
		DeskDetailInfo bill = client.getDeskDetail("5", consume);
		assertEquals(consume, bill.getmConsumeId());
		assertEquals(6, bill.getmClientNum());
		assertEquals(44f, bill.getPayFor(), 0.001);
		try {
			client.xYudinfo(desk);
			fail();
		} catch (ServerMsgException e) {
			assertEquals("桌台[B02]没有预订", e.getMessage());
		}
	}
}
