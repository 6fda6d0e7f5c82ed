/*
 * Drives CoverActivity under Robolectric against a RestaurantServer that is started for each test,
 * with its port written into the activity's preferences before any activity is built. Tests act
 * through the cover's buttons, dialogs and skin. They check the shown pages, the started intents,
 * the files under the Constants paths and the DataStore singleton. Tests that change a static,
 * such as Constants.CONFIG_URL or VirtualFormDateStore.FormNum, restore it afterwards or set it
 * before use. TestHost helpers answer dialogs, log in, and tap or swipe views.
 */
package com.dalnolor.dishes;

import static com.dalnolor.dishes.TestHost.answer;
import static com.dalnolor.dishes.TestHost.dialog;
import static com.dalnolor.dishes.TestHost.login;
import static com.dalnolor.dishes.TestHost.swipe;
import static com.dalnolor.dishes.TestHost.tap;
import static com.dalnolor.dishes.TestHost.title;
import static com.dalnolor.dishes.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.common.Update;
import com.dalnolor.interfaces.datestore.VirtualFormDateStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RestaurantServer;

/** The start and the cover screen: settings, download, bundled data, reset and the skin. */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
	private RestaurantServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		server = TestHost.startServer();
		// commit, unlike apply, returns only after the write, so the activity built next already
		// sees this server's port.
		settings().edit().putString("server_address", "127.0.0.1:" + server.getPort()).commit();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CoverActivity", 0);
	}

	private static CoverActivity start() throws Exception {
		// setup takes the activity through create, start, resume and visible, so the cover is on
		// screen before anything is inspected.
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		waitFor(() -> true);
		return cover;
	}

	private static Intent next(CoverActivity cover) {
		// getNextStartedActivity removes the intent it returns, so tests that only poll use
		// peekNextStartedActivity and then take the intent here.
		return shadowOf(cover).getNextStartedActivity();
	}

	@Test
	public void startShowsTheCoverPageThenTheSkinOnceInstalled() throws Exception {
		CoverActivity cover = start();
		// With no installed data the cover page is shown, the skin page is hidden and the no-data
		// dialog is up.
		assertEquals(View.VISIBLE, cover.findViewById(R.id.cover_page).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.interface_page).getVisibility());
		assertEquals("没有菜品数据", title(dialog()));

		TestHost.installBundledData();
		// A second start after the data is installed switches to the skin page.
		cover = start();
		assertEquals(View.VISIBLE, cover.findViewById(R.id.interface_page).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.cover_page).getVisibility());


		// a category page whose category the data lacks shows as a plain page
		File skin = new File(Constants.SKINS_PATH, "interface.xml");
		String xml = new String(Files.readAllBytes(skin.toPath()), "UTF-8");
		// Only the category number changes, so any difference in outcome comes from the missing
		// category alone.
		Files.write(skin.toPath(), xml.replace("<CategoryId>11</CategoryId>", "<CategoryId>99</CategoryId>").getBytes("UTF-8"));
		// Clears the static form store that the previous start filled, so the third start builds
		// its forms from the edited file.
		VirtualFormDateStore.getInstance().clearAllData();
		cover = start();
		assertEquals(View.VISIBLE, cover.findViewById(R.id.interface_page).getVisibility());
	}

	@Test
	public void theBundledDataIsInstalledWhenThereIsNone() throws Exception {
		start();
		// Accepting the no-data dialog left up by start installs the bundled database, pictures
		// and skin.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(Constants.DATABASE_PATH, "dishes.db").isFile());
		assertTrue(new File(Constants.DISHES_IMAGE_PATH, "101t.bmp").isFile());
		assertTrue(new File(Constants.SKINS_PATH, "interface.xml").isFile());
		assertEquals("注意", title(dialog()));
		// The dish data is loaded explicitly before counting; the bundled set holds 7 categories.
		DataStore.getInstance().initDishesData();
		assertEquals(7, DataStore.getInstance().getDishesDataStore().getAllDishCategoryInfos().size());
	}

	@Test
	public void theAdminPasswordOpensTheSettingsForEditing() throws Exception {
		CoverActivity cover = start();
		// Drops the no-data dialog from the shadow's record, so the helpers find the login dialog
		// that the settings button opens.
		ShadowAlertDialog.reset();
		cover.findViewById(R.id.btn_setting).performClick();
		login("", "1188");
		// The admin login needs no wait: the settings open editable at once and DataStore grants
		// the widest access.
		assertEquals(View.VISIBLE, cover.findViewById(R.id.config_page).getVisibility());
		assertTrue(cover.findViewById(R.id.server_address_edit).isEnabled());
		assertTrue(DataStore.getInstance().isMostAccess());
	}

	@Test
	public void aWaiterLoginOpensTheSettingsReadOnlyAndARefusedOneNot() throws Exception {
		CoverActivity cover = start();
		cover.findViewById(R.id.btn_setting).performClick();
		login("1001", "999");
		// A waiter login is answered by the server, so the test polls until the failure dialog
		// appears.
		waitFor(() -> "失败".equals(title(dialog())));
		assertEquals("用户名或密码错误", shadowOf((AlertDialog) dialog()).getMessage().toString());
		assertEquals(View.GONE, cover.findViewById(R.id.config_page).getVisibility());

		cover.findViewById(R.id.btn_setting).performClick();
		login("1001", "123");
		waitFor(() -> cover.findViewById(R.id.config_page).getVisibility() == View.VISIBLE);
		// An accepted waiter sees the settings, but the address field stays disabled.
		assertFalse(cover.findViewById(R.id.server_address_edit).isEnabled());
	}

	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		CoverActivity cover = start();
		((EditText) cover.findViewById(R.id.server_address_edit)).setText("127.0.0.1:" + server.getPort());
		((EditText) cover.findViewById(R.id.server_timeout_edit)).setText("15");
		((EditText) cover.findViewById(R.id.server_address_edit_backup)).setText("10.0.0.2");
		((CheckBox) cover.findViewById(R.id.bluetooth_chkbox)).setChecked(true);
		((CheckBox) cover.findViewById(R.id.yuyan_chkbox)).setChecked(true);
		assertEquals("Settings", ((Button) cover.findViewById(R.id.btn_setting)).getText().toString());
		// Finish stores the fields and applies them at once, putting the timeout into DataStore
		// and the Bluetooth choice into the static Constants flag.
		cover.findViewById(R.id.btn_finish).performClick();
		assertEquals(15, DataStore.getInstance().getTimelimit());
		assertTrue(Constants.USEBLUETOOTH);

		// A fresh start reads every saved value back into its field, and the button label is
		// unchanged.
		cover = start();
		assertEquals("10.0.0.2", ((EditText) cover.findViewById(R.id.server_address_edit_backup)).getText().toString());
		assertEquals("15", ((EditText) cover.findViewById(R.id.server_timeout_edit)).getText().toString());
		assertTrue(((CheckBox) cover.findViewById(R.id.bluetooth_chkbox)).isChecked());
		assertEquals("Settings", ((Button) cover.findViewById(R.id.btn_setting)).getText().toString());

		// a mistyped port is kept as part of the address, and the next call fails with its message
		((EditText) cover.findViewById(R.id.server_address_edit)).setText("127.0.0.1:79x0");
		cover.findViewById(R.id.btn_finish).performClick();
		try {
			MainClient.getInstance().getDesksState();
			// fail runs only if the call returns normally.
			fail();
		} catch (ServerMsgException e) {
			assertNotNull(e.getMessage());
		}
	}

	@Test
	public void downloadFromTheServerOpensTheMenu() throws Exception {
		CoverActivity cover = start();
		cover.findViewById(R.id.btn_download).performClick();
		// The download finishes in the background, so the test polls with peek and leaves the
		// intent queued for next.
		waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(cover).getComponent().getClassName());
		// The menu now holds the server's 13 dishes, and the print template mod1.txt and the skin
		// are saved beside it.
		assertEquals(13, DataStore.getInstance().getDishesDataStore().getDishInfosByQCode("").size());
		assertTrue(new File(Constants.DISHES_IMAGE_PATH, "mod1.txt").isFile());
		assertTrue(new File(Constants.SKINS_PATH, "interface.xml").isFile());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		String configUrl = Constants.CONFIG_URL;
		// CONFIG_URL is static, so it is pointed at the server's HTTP port here and put back in
		// the finally block whatever happens.
		Constants.CONFIG_URL = "http://127.0.0.1:" + server.getHttpPort() + "/config.xml";
		try {
			CoverActivity cover = start();
			// The version check runs after start and answers later, so the test waits for the
			// offer dialog.
			waitFor(() -> "更新提示".equals(title(dialog())));
			assertEquals("新版本:修正了若干问题。", shadowOf((AlertDialog) dialog()).getMessage().toString());
			answer(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null);
			Intent install = next(cover);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved package must match pom.xml in length, which shows the whole response was
			// written to disk.
			assertEquals(new File("pom.xml").length(), new File(install.getData().getPath()).length());
			// a server version with one more part is newer
			assertEquals(1, new Update(cover, "").checkVersion("1.0", "1.0.1"));
		} finally {
			Constants.CONFIG_URL = configUrl;
		}
	}

	@Test
	public void cleaningEmptiesTheCurrentDesk() throws Exception {
		TestHost.installBundledData();
		CoverActivity cover = start();
		DeskDetailInfo detail = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
		detail.getmDeskDishInfos().add(new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo("101")));
		// Saving to disk gives cleaning both an in-memory line and a saved file to clear.
		detail.saveOrders2disk();
		cover.findViewById(R.id.btn_clean_dishes).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The same detail object is emptied and has no saved order left, so cleaning acts on the
		// live desk.
		assertTrue(detail.getmDeskDishInfos().isEmpty());
		assertFalse(detail.hasSavedOrder());
	}

	@Test
	public void resetRemovesAllDataAndOffersTheBundledData() throws Exception {
		TestHost.installBundledData();
		CoverActivity cover = start();
		DeskDetailInfo saved = DataStore.getInstance().getDesksDataStore().getDeskInfo("1").getDeskDetailInfo();
		saved.getmDeskDishInfos().add(new DeskDishInfo(DataStore.getInstance().getDishesDataStore().getDishInfo("101")));
		// Desk 1's order is saved first so the test can show that reset removes saved orders too.
		saved.saveOrders2disk();
		cover.findViewById(R.id.btn_reset).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Reset deletes the database, the saved order and the loaded categories. It then returns
		// to the cover page with the no-data dialog, as on a first start.
		assertFalse(new File(Constants.DATABASE_PATH, "dishes.db").exists());
		assertFalse(saved.hasSavedOrder());
		assertTrue(DataStore.getInstance().getDishesDataStore().getAllDishCategoryInfos().isEmpty());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.cover_page).getVisibility());
		assertEquals("没有菜品数据", title(dialog()));
	}

	@Test
	public void startOrderingOpensTheMenu() throws Exception {
		CoverActivity cover = start();
		cover.findViewById(R.id.btn_start).performClick();
		// Starting needs neither data nor a server: the menu is launched and the cover finishes.
		assertEquals(MainActivity.class.getName(), next(cover).getComponent().getClassName());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		CoverActivity cover = start();
		cover.onBackPressed();
		assertEquals(cover.getString(R.string.alert_dialog_quit_title), title(dialog()));
		// Back alone does not finish the cover; only the positive answer to the quit dialog does.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(cover.isFinishing());
	}

	/** The skin's button at this position of the shown form. */
	private static Button skinButton(CoverActivity cover, int left, int top) {
		ViewGroup pages = (ViewGroup) cover.findViewById(R.id.interface_page);
		// Each form is the interface page's child at the index of its form number, so FormNum
		// picks the form on screen.
		ViewGroup form = (ViewGroup) pages.getChildAt(VirtualFormDateStore.FormNum);
		for (int i = 0; i < form.getChildCount(); i++) {
			View v = form.getChildAt(i);
			// Buttons are matched on the AbsoluteLayout x and y where the skin places them.
			if (v instanceof Button && ((AbsoluteLayout.LayoutParams) v.getLayoutParams()).x == left
					&& ((AbsoluteLayout.LayoutParams) v.getLayoutParams()).y == top)
				return (Button) v;
		}
		throw new AssertionError("no button at " + left + "," + top);
	}

	@Test
	public void eachSkinFuncDoesItsJob() throws Exception {
		TestHost.installBundledData();
		// Set before the cover is built, so it opens on form 0 whatever an earlier start left in
		// this static.
		VirtualFormDateStore.FormNum = 0;
		// The controller is kept so the cover can be taken through pause and resume after it
		// launches other screens.
		ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class).setup();
		CoverActivity cover = controller.get();
		// Open(Form2): the last page of the category 川菜, which holds 麻婆豆腐
		tap(skinButton(cover, 40, 300));
		assertEquals(2, VirtualFormDateStore.FormNum);
		// RunF(103,true) from the quick-select button orders one portion; a second tap takes it back
		tap(skinButton(cover, 360, 100));
		assertEquals("103", DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos().get(0).getmDishInfoId());
		// the ordered mark is drawn over the picture
		ViewGroup form = (ViewGroup) skinButton(cover, 40, 40).getParent();
		// The mark is taken as the form's last child; it must be an ImageView whose Z is not below
		// the picture button's.
		View mark = form.getChildAt(form.getChildCount() - 1);
		assertTrue(mark instanceof ImageView);
		assertTrue(mark.getZ() >= skinButton(cover, 40, 40).getZ());
		tap(skinButton(cover, 360, 100));
		assertTrue(DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos().isEmpty());
		// a swipe goes back to the category's first page
		swipe(cover.findViewById(R.id.interface_page), 20, 300);
		assertEquals(1, VirtualFormDateStore.FormNum);
		// RunF(101,false) from the picture opens the dish's detail
		tap(skinButton(cover, 40, 40));
		Intent detail = next(cover);
		assertEquals(DishDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The picture's click starts DishDetailActivity with the dish id in the dishId extra.
		assertEquals("101", detail.getStringExtra("dishId"));
		// Cycling the lifecycle brings the cover back to the front, as when the detail screen
		// closes, before the next tap.
		controller.pause().stop().restart().start().resume();
		// Open(Form1)
		tap(skinButton(cover, 40, 600));
		assertEquals(0, VirtualFormDateStore.FormNum);
		// CheckList opens the order list
		tap(skinButton(cover, 40, 400));
		// CheckList launches the order list screen.
		assertEquals(OrderedDishesActivity.class.getName(), next(cover).getComponent().getClassName());
		controller.pause().stop().restart().start().resume();
		// TableFun asks for a login, then offers the desks
		tap(skinButton(cover, 40, 500));
		login("1001", "123");
		// The waiter login goes to the server, so the test waits for the desk list dialog that
		// follows it.
		waitFor(() -> cover.getString(R.string.title_select_desk).equals(title(dialog())));
		assertEquals(cover.getString(R.string.title_select_desk), title(dialog()));
		// Set opens the settings login
		tap(skinButton(cover, 40, 600));
		assertNotNull(dialog().findViewById(R.id.password_edit));
		// Run(11) starts the menu on that category
		tap(skinButton(cover, 40, 200));
		Intent menu = next(cover);
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		// The category id reaches the menu as the id extra.
		assertEquals("11", menu.getStringExtra("id"));
	}

}
