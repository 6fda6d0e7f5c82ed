/*
 * Starts the cover screen under Robolectric against a local RestaurantServer, as a runnable entry
 * rather than a check, and prints which page the cover chose.
 */
package com.dalnolor.dishes;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.RestaurantServer;

/**
 * The start, run by the README's start command: DishesApp, then CoverActivity, in Robolectric,
 * the app's host here, with the server stand-in on this machine. It prints the page the cover
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		RestaurantServer server = TestHost.startServer();
		// The address is written to the CoverActivity preferences and committed before the
		// activity is set up, so it is already stored when the cover starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("CoverActivity", 0).edit()
				.putString("server_address", "127.0.0.1:" + server.getPort()).commit();
		CoverActivity cover = Robolectric.setupActivity(CoverActivity.class);
		boolean skin = cover.findViewById(R.id.interface_page).getVisibility() == View.VISIBLE;
		System.out.println("The cover shows its " + (skin ? "skin page." : "cover page."));
		server.stop();
	}
}
