package com.dalnolor.dishes.sync.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.TestHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RestaurantServer;

/** The data download from the server stand-in into the local store. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	private RestaurantServer server;
	private int completed;
	private final SyncManager sync = SyncManager.getInstance();

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		server = TestHost.startServer();
		sync.setSyncCompleteCallback(() -> {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			completed++;
		});
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private void syncAndWait() throws Exception {
		sync.syncDates("", "", 1);
		for (int i = 0; i < 500 && completed == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, completed);
	}

	@Test
	public void aFailedDownloadReportsTheReasonOnce() throws Exception {
		server.stop();
		syncAndWait();
		assertTrue(sync.ServerMsg, sync.ServerMsg.startsWith("连接服务器失败"));
		assertFalse(databaseFile().exists());
	}

	private static File databaseFile() {
		return new File(Constants.DATABASE_PATH, "dishes.db");
	}
}
