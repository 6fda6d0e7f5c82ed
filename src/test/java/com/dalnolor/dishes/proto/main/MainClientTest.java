/*
 * Runs MainClient against a RestaurantServer started fresh for each test on the bundled data. It
 * checks that an unreachable server gives a ServerMsgException, and that pulled desk states land
 * in the desks already in the store.
 */
package com.dalnolor.dishes.proto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnolor.dishes.TestHost;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskInfo;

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
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Seats guests on the desk as waiter 1001 and returns the server's detail for it.
	 */
	private DeskDetailInfo open(String deskId, int guests) throws Exception {
		client.selectDesk(deskId, guests, "1001", "");
		return client.getDeskDetail(deskId, "");
	}

	@Test
	public void unreachableServerGivesAMessage() throws Exception {
		// With the server stopped, the call cannot connect, and the error must start with the
		// connection-failure message.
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
		// The desk object is fetched before the pull, so the checks show getDesksState updates it
		// in place.
		DeskInfo reserved = store.getDesksDataStore().getDeskInfo("5");
		open("1", 3);
		client.getDesksState();
		assertEquals("4", reserved.getDeskDetailInfo().getmDeskState());
		assertEquals("王先生", reserved.getDeskDetailInfo().getmResName());
		assertEquals("6", store.getDesksDataStore().getDeskInfo("1").getDeskDetailInfo().getmDeskState());
		assertEquals(3, store.getDesksDataStore().getDeskInfo("1").getDeskDetailInfo().getmClientNum());
	}
}
