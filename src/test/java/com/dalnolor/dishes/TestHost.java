/*
 * Shared helpers for the Robolectric tests. They reset the app to a first start, copy the bundled
 * assets into the app's folders, rewrite the dish table, start the server, and drive dialogs and
 * touches. freshApp runs first in each setUp, and installBundledData relies on it having emptied
 * the folders. startServer points the MainClient singleton at the new server's port. The gesture
 * and dialog helpers end with waitFor(() -> true), which just idles the main looper once before
 * the caller asserts.
 */
package com.dalnolor.dishes;

import com.dalnolor.dishes.datastore.DBOperator;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.interfaces.datestore.ResovleXmlException;
import com.dalnolor.interfaces.datestore.VirtualFormDateStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.RestaurantServer;

/** Test support: the host's setup, a first start's empty data, the bundled data and the server. */
public final class TestHost {
	/** Empties the app's folders and session, as at a first start, and sets up the host. */
	public static void freshApp() throws Exception {
		// The media player shadow is given info for any source, so any sound the app plays has
		// media info to use.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Deletes the whole parent of the database folder, along with every folder beside it.
		delete(new File(Constants.DATABASE_PATH).getParentFile());
		// Nulls DataStore's private static instance by reflection, so an earlier test's store,
		// with its data and current desk, is not reused.
		Field instance = DataStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DataStore.getInstance().initDishesData();
		try {
			VirtualFormDateStore.getInstance().clearAllData();
		} catch (ResovleXmlException e) {
			// no skin, as on a first start
		}
		VirtualFormDateStore.FormNum = 0;
		Constants.USEBLUETOOTH = false;
		Constants.SENDCLOSE = false;
	}

	/** Puts the bundled data where the cover's install puts it, and loads it. */
	public static void installBundledData() throws Exception {
		copy(new File("src/main/assets/databases"), new File(Constants.DATABASE_PATH));
		copy(new File("src/main/assets/images"), new File(Constants.DISHES_IMAGE_PATH));
		copy(new File("src/main/assets/skins"), new File(Constants.SKINS_PATH));
		DataStore.getInstance().initDishesData();
	}

	/**
	 * Makes the set meal 113 priced by the dishes chosen, and gives the dishes named in pairs of
	 * id and price their new prices, as a download of such a menu would.
	 */
	public static void setMealPricedByItsDishes(String... prices) throws Exception {
		// Each dish row in the seed is an array whose index 0 is the id and whose index 4 is the
		// price written here.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		JSONArray dishes = seed.getJSONObject("tables").getJSONArray("dish");
		for (int i = 0; i < dishes.length(); i++) {
			// Dish 113 is zeroed before the pairs are applied, so a pair naming 113 still wins.
			// For example, ("101", "30") sets row 101's price to 30.0. Arguments must come in id
			// and price pairs.
			if (dishes.getJSONArray(i).getString(0).equals("113"))
				dishes.getJSONArray(i).put(4, 0);
			for (int j = 0; j < prices.length; j += 2)
				if (dishes.getJSONArray(i).getString(0).equals(prices[j]))
					dishes.getJSONArray(i).put(4, Double.parseDouble(prices[j + 1]));
		}
		DBOperator.getInstance().saveTables(new JSONObject().put("dish", dishes));
		DataStore.getInstance().initDishesData();
	}

	/** The server stand-in on a free loopback port, with the client pointed at it. */
	public static RestaurantServer startServer() throws Exception {
		RestaurantServer server = new RestaurantServer(new File("stubs/server/seed.json"),
				new File("src/main/assets"), new File("pom.xml"));
		server.start(0);
		MainClient.getInstance().init(Constants.DEVICE_UID, "pda", "127.0.0.1:" + server.getPort(), 7990, null);
		return server;
	}

	/** The lines of the current desk. */
	public static List<DeskDishInfo> lines() {
		return DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
	}

	/** Runs the UI thread until the condition holds, while worker threads finish their part. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds. On timeout it returns without failing,
		// leaving the caller's own assertion to report it.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String title(Dialog alert) {
		return String.valueOf(Shadows.shadowOf((AlertDialog) alert).getTitle());
	}

	public static String message(Dialog alert) {
		return String.valueOf(Shadows.shadowOf((AlertDialog) alert).getMessage());
	}

	/** Answers the login dialog shown last. */
	public static void login(String id, String password) throws InterruptedException {
		((EditText) dialog().findViewById(R.id.name)).setText(id);
		((EditText) dialog().findViewById(R.id.password_edit)).setText(password);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a button of the alert shown last. */
	public static void answer(int which) throws InterruptedException {
		((AlertDialog) dialog()).getButton(which).performClick();
		waitFor(() -> true);
	}

	/** A finger's tap: down, then up. */
	public static void tap(View view) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Both events sit at (1, 1), with the up 50 ms after the down: a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> true);
	}

	/** A finger's horizontal swipe over the view (or, for an activity, its window). */
	public static void swipe(Object target, float fromX, float toX) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// For a swipe from 300 to 100, the x values are 300, 200, 100 and 100, at 0, 30, 60 and 90
		// ms, all at y 100.
		float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(now, now + 30 * i, actions[i], xs[i], 100, 0);
			// An activity gets the events through its own dispatch; any other target must be a
			// View, or the cast throws.
			if (target instanceof Activity)
				((Activity) target).dispatchTouchEvent(e);
			else
				((View) target).dispatchTouchEvent(e);
		}
		waitFor(() -> true);
	}

	private static void copy(File from, File to) throws Exception {
		// Files.copy without options throws if the target exists, which is why the folders must be
		// emptied first. The source must be an existing folder, or listFiles gives null.
		to.mkdirs();
		for (File f : from.listFiles())
			Files.copy(f.toPath(), new File(to, f.getName()).toPath());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// Depth first, so a folder is empty before its own delete. A plain file or a missing path
		// has null children and is just deleted or left alone.
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
