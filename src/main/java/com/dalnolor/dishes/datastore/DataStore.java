/*
 * Holds the app's single in-memory state: the menu, user and desk stores, and a session made of
 * the current desk and user, access flags, time limit and the Bluetooth print service.
 * initDishesData refills the stores from DBOperator and copies server settings into Constants,
 * while getters hand out the same store objects for the life of the process. getmDishSeq stands
 * apart: static, and backed by its own file.
 */
package com.dalnolor.dishes.datastore;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.print.BlueToothService;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The app's data and session: the menu, users and desks loaded from the local store, the current
 * desk and user, the access flags, the time limit and the Bluetooth print service.
 */
public class DataStore {
	private static DataStore instance = null;
	/**
	 * Zero means not yet seeded from the clock and the saved file.
	 */
	private static int mDishSeq = 0;

	private final DishesDataStore dishesDataStore = new DishesDataStore();
	private final UserDataStore userDataStore = new UserDataStore();
	private final DesksDataStore desksDataStore = new DesksDataStore();
	/** 临时桌台: the offline desk that is not tied to a server desk. */
	private final DesksDataStore tempDesksDataStore = new DesksDataStore();
	/**
	 * Put into tempDesksDataStore by every initDishesData, and the current desk until setmNowDesk
	 * replaces it.
	 */
	private final DeskInfo offlineDesk = new DeskInfo();

	private DeskInfo mNowDesk = offlineDesk;
	private UserInfo mNowUser = new UserInfo("", "", "");
	private boolean mostAccess = false;
	private boolean mIsfuwuyuan = false;
	private boolean mOffLine = false;
	private int timelimit = 10;
	private BlueToothService mBTService = null;

	public static synchronized DataStore getInstance() {
		if (instance == null)
			instance = new DataStore();
		return instance;
	}

	/**
	 * Loads the menu, users, rooms, desks, reasons and settings from the local store into the
	 * same store objects.
	 */
	public synchronized void initDishesData() {
		// Cleared first because the add methods only append; loading twice without it would
		// duplicate every row.
		clearAllData();
		DBOperator.getInstance().load(dishesDataStore, userDataStore, desksDataStore);
		// Re-added under the key "offline" because clearAllData has just emptied the temp store.
		tempDesksDataStore.addDeskInfo("offline", offlineDesk);
		Map<String, String> settings = DBOperator.getInstance().getSettings();
		// A setting that is absent leaves the Constants value as it was; the flags become true
		// only for exactly "1".
		if (settings.containsKey("ISLUNXUN"))
			Constants.ISLUNXUN = settings.get("ISLUNXUN").equals("1");
		if (settings.containsKey("IDLE"))
			Constants.IDLE = Integer.parseInt(settings.get("IDLE"));
		if (settings.containsKey("SENDCLOSE"))
			Constants.SENDCLOSE = settings.get("SENDCLOSE").equals("1");
		if (settings.containsKey("APPLYFULLSCREEN"))
			Constants.APPLYFULLSCREEN = settings.get("APPLYFULLSCREEN").equals("1");
		if (settings.containsKey("F_Mid_Style"))
			Constants.F_Mid_Style = Float.parseFloat(settings.get("F_Mid_Style"));
		if (settings.containsKey("F_Big_Style"))
			Constants.F_Big_Style = Float.parseFloat(settings.get("F_Big_Style"));
	}

	/** Empties the data held in memory; the session stays. */
	public synchronized void clearAllData() {
		dishesDataStore.clearDishesData();
		userDataStore.clearUsersData();
		desksDataStore.clearDesksData();
		tempDesksDataStore.clearDesksData();
	}

	public IDishesDataStore getDishesDataStore() {
		return dishesDataStore;
	}

	public IDesksDataStore getDesksDataStore() {
		return desksDataStore;
	}

	public IDesksDataStore getTempDesksDataStore() {
		return tempDesksDataStore;
	}

	public IUserDataStore getUserDataStore() {
		return userDataStore;
	}

	public DeskInfo getNowDesk() {
		return mNowDesk;
	}

	public void setmNowDesk(DeskInfo nowDesk) {
		mNowDesk = nowDesk;
	}

	public UserInfo getmNowUser() {
		return mNowUser;
	}

	public void setmNowUser(UserInfo nowUser) {
		mNowUser = nowUser;
	}

	public boolean isMostAccess() {
		return mostAccess;
	}

	public void setMostAccess(boolean mostAccess) {
		this.mostAccess = mostAccess;
	}

	public boolean ismIsfuwuyuan() {
		return mIsfuwuyuan;
	}

	public void setmIsfuwuyuan(boolean isfuwuyuan) {
		mIsfuwuyuan = isfuwuyuan;
	}

	public boolean ismOffLine() {
		return mOffLine;
	}

	/** The server's time limit, in seconds. */
	public int getTimelimit() {
		return timelimit;
	}

	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}

	public BlueToothService getmBTService() {
		return mBTService;
	}

	public void setmBTService(BlueToothService btService) {
		mBTService = btService;
	}

	/**
	 * The next order-line uid. It never falls below the seconds since 2020 and is kept in a file,
	 * so it stays unique after a restart.
	 */
	public static synchronized int getmDishSeq() {
		File file = new File(Constants.DISHES_DATA_PATH, "dishseq");
		// Seeded once per process: the clock-based value, raised to the saved one when the file
		// holds more, so a clock set back cannot hand out an old uid. Trace: clock value 4000 and
		// file 5000 give a seed of 5000 and a return of 5001.
		if (mDishSeq == 0) {
			mDishSeq = (int) (System.currentTimeMillis() / 1000 - 1577836800L);
			// A missing, unreadable or non-numeric file leaves the clock value in place.
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				in.read(buffer);
				in.close();
				mDishSeq = Math.max(mDishSeq, Integer.parseInt(new String(buffer, "UTF-8").trim()));
			} catch (IOException | NumberFormatException e) {
				// no saved sequence yet
			}
		}
		// The new value is written after every increment, so the file always holds the last uid
		// returned; a failed write is only printed and the value is still returned.
		mDishSeq++;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(String.valueOf(mDishSeq).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mDishSeq;
	}
}
