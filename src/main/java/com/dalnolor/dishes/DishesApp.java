/*
 * Application subclass that sets up global state at startup. It stores itself as a static
 * singleton and writes the data directories and screen-dependent page sizes into Constants. It
 * then loads the dishes data, reads a device id through the native func class, and installs
 * CrashHandler. Activities add themselves to activityList, so exit can finish them all before
 * ending the process.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import bst.func;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.YiChuCai;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DishesApp extends Application {
	private static Context context;
	private static DishesApp app = null;
	private ArrayList<YiChuCai> yichucais;
	private MediaPlayer musicPlayer;
	@SuppressWarnings("unused")
	private LunXunActivity.LunXunBroadcastReceiver receiver;
	Timer timer;
	private static boolean isStart = false;
	public static List<Activity> activityList = new ArrayList<Activity>();
	private String message = "";

	static {
		// Loads the native library when the class is initialised, before onCreate calls into func.
		System.loadLibrary("whbstLib");
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public static void setActivityList(List<Activity> activityList2) {
		activityList = activityList2;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static DishesApp getInstance() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// Every path below shares this root, which is the package directory under the system data
		// directory.
		String root = Environment.getDataDirectory() + "/data/"
				+ getPackageName();
		Constants.DISHES_IMAGE_PATH = root + "/images/";
		Constants.DATABASE_PATH = root + "/databases/";
		Constants.DISHES_DATA_PATH = root + "/data/";
		Constants.SKINS_PATH = root + "/skins/";
		Constants.DISPLAY_METRICS = getResources().getDisplayMetrics();

		float width = Constants.DISPLAY_METRICS.widthPixels;
		float height = Constants.DISPLAY_METRICS.heightPixels;
		// Example: a 1280x800 screen gives 1.6, so 8 dishes per page and 3 per line; a 1024x768
		// screen gives 1.33 and keeps the defaults of 6.
		if (width / height > 1.5) {
			// 宽屏时每页显示更多菜品
			Constants.DISHES_PER_PAGE = 8;
			Constants.KOUWS_PER_LINE = 3;

		}
		Log.i(Constants.APP_TAG, Constants.DISPLAY_METRICS.toString());
		// Runs after the Constants paths and display metrics are set.
		DataStore.getInstance().initDishesData();
		// 获取机器唯一码
		func.appContext = this;
		func.displayDevice();
		Constants.DEVICE_UID = func.SerialfromJNI(this);
		Log.i(Constants.APP_TAG, Constants.DEVICE_UID);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

	}

	public void showTask() {
		Toast.makeText(this, "程序遇到问题，我们将会尽快处理。", Toast.LENGTH_LONG).show();
	}

	public void exit() {
		// Finishes every registered activity, skipping null entries.
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}
		// 退出后销毁进程
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Afterwards System.exit ends this process whatever the activities are still doing.
		activityManager.killBackgroundProcesses("com.dalnolor.dishes");

		System.exit(0);
	}
}
