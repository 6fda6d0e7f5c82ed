package com.dalnolor.dishes;

import com.dalnolor.dishes.datastore.DataStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.RestaurantServer;

/** Test support: the host's setup, a first start's empty data, the bundled data and the server. */
public final class TestHost {
	/** Empties the app's folders and session, as at a first start, and sets up the host. */
	public static void freshApp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		delete(new File(Constants.DATABASE_PATH).getParentFile());
		Field instance = DataStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DataStore.getInstance().initDishesData();
	}

	/** Puts the bundled data where the cover's install puts it, and loads it. */
	public static void installBundledData() throws Exception {
		copy(new File("src/main/assets/databases"), new File(Constants.DATABASE_PATH));
		copy(new File("src/main/assets/images"), new File(Constants.DISHES_IMAGE_PATH));
		copy(new File("src/main/assets/skins"), new File(Constants.SKINS_PATH));
		DataStore.getInstance().initDishesData();
	}

	/** The server stand-in on a free loopback port. */
	public static RestaurantServer startServer() throws Exception {
		RestaurantServer server = new RestaurantServer(new File("stubs/server/seed.json"),
				new File("src/main/assets"), new File("pom.xml"));
		server.start(0);
		return server;
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles())
			Files.copy(f.toPath(), new File(to, f.getName()).toPath());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
