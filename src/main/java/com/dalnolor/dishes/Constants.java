/*
 * Holds app-wide constants and mutable static settings: command and message codes, preference
 * keys, the update config address, storage paths and display metrics filled in by
 * DishesApp.onCreate, and run-time flags. The helper methods scale pixel sizes from a 1024x768
 * reference layout to the current screen, and cache the height of the window's content area.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

public class Constants {
	public static final int CMD_WRITE = 100304;
	public static final int CMD_WRITERESULT = 100305;
	public static final int CMD_POS_WRITE = 100100;
	public static final int CMD_POS_WRITERESULT = 100101;
	public static final int CMD_POS_READ = 100102;
	public static final int CMD_POS_READRESULT = 100103;
	public static final int CMD_POS_SETKEY = 100104;
	public static final int CMD_POS_SETKEYRESULT = 100105;
	public static final int CMD_POS_CHECKKEY = 100106;
	public static final int CMD_POS_CHECKKEYRESULT = 100107;
	public static final int CMD_POS_PRINTPICTURE = 100108;
	public static final int CMD_POS_PRINTPICTURERESULT = 100109;
	public static final int CMD_POS_STEXTOUT = 100110;
	public static final int CMD_POS_STEXTOUTRESULT = 100111;
	public static final int CMD_POS_SALIGN = 100112;
	public static final int CMD_POS_SALIGNRESULT = 100113;
	public static final int CMD_POS_SETLINEHEIGHT = 100114;
	public static final int CMD_POS_SETLINEHEIGHTRESULT = 100115;
	public static final int CMD_POS_SETRIGHTSPACE = 100116;
	public static final int CMD_POS_SETRIGHTSPACERESULT = 100117;
	public static final int CMD_POS_SETCHARSETANDCODEPAGE = 100118;
	public static final int CMD_POS_SETCHARSETANDCODEPAGERESULT = 100119;
	public static final int CMD_POS_SETBARCODE = 100120;
	public static final int CMD_POS_SETBARCODERESULT = 100121;
	public static final int CMD_POS_SETQRCODE = 100122;
	public static final int CMD_POS_SETQRCODERESULT = 100123;
	public static final int CMD_POS_PRINTBWPICTURE = 100306;
	public static final int CMD_EPSON_SETQRCODE = 100123;
	public static final int CMD_EPSON_SETQRCODERESULT = 100124;
	public static final int MSG_ALLTHREAD_READY = 100300;
	public static final int MSG_PAUSE_HEARTBEAT = 100301;
	public static final int MSG_RESUME_HEARTBEAT = 100302;
	public static final int MSG_ON_RECIVE = 100303;
	public static final String ACCOUNT_TYPE = "com.dalnolor.dishes";
	public static final String PREFERENCES_FILENAME = "com.dalnolor.dishes.PREFERENCES_FILENAME";
	public static final String PREFERENCES_BTADDRESS = "com.example.drawer.PREFERENCES_BTADDRESS";
	public static final String PARAM_SERVER_ADDRESS = "server_address";
	public static final String PARAM_SERVER_PORT = "server_port";
	/**
	 * The expression evaluates to 720000.
	 */
	public static final int SYNC_CONTACTS_POLL_FREQUENCY = 1000 * 60 * 12;

	public static String APP_TAG = "DISHES";

	/**
	 * The four path fields stay null until DishesApp.onCreate sets them, each with a trailing
	 * slash.
	 */
	public static String DISHES_IMAGE_PATH = null;
	public static String DISHES_DATA_PATH = null;
	public static String SKINS_PATH = null;
	public static String DATABASE_PATH = null;
	public static String DEVICE_UID = null;
	/**
	 * Must be set before CalcXDipByPx or CalcYDipByPx is called with bChange true.
	 */
	public static DisplayMetrics DISPLAY_METRICS = null;
	/**
	 * Defaults to 6; DishesApp.onCreate raises it to 8, and lowers KOUWS_PER_LINE to 3, when width
	 * divided by height exceeds 1.5.
	 */
	public static int DISHES_PER_PAGE = 6;
	public static int KOUWS_PER_LINE = 6;

	/**
	 * A value of 0 means not measured yet; getFormHeight fills it.
	 */
	public static int FORM_HEIGHT = 0;

	public static int DEMO_FILES = 100;
	public static String CONFIG_URL = "http://update.example/config.xml";// 更新服务器
	public static String comID = "";
	public static String DOG_NO = null;
	public static String RESTAURANT_NAME = null;
	public static boolean APPLYFULLSCREEN = false; // 应用全屏标志
	public static boolean SENDCLOSE = false;
	public static boolean DISHVOIDSEND = false;
	public static boolean LONGSOCKET = false;

	public static float F_Mid_Style = 1.5f;
	public static float F_Big_Style = 2f;

	public static String ZHENGZHUOYAOQIU = "";
	public static boolean USEBLUETOOTH = false;
	public static String BLUETOOTHADRESS = "";
	public static boolean ISLUNXUN = false;
	public static int IDLE = 20;

	/**
	 * Scales against a 1024-pixel-wide reference: with px 100 on a screen 1280 pixels wide, 1280 *
	 * 100 / 1024 = 125. Without bChange, px comes back unchanged.
	 */
	public static int CalcXDipByPx(int px, boolean bChange) {
		float newPixel = px;
		if (bChange) {
			newPixel = Constants.DISPLAY_METRICS.widthPixels * newPixel / 1024;
		}
		return (int) newPixel;
	}

	/**
	 * Scales against a 768-pixel-high reference: with py 100 on a screen 800 pixels high, 800 *
	 * 100 / 768 = 104.17, truncated to 104.
	 */
	public static int CalcYDipByPx(int py, boolean bChange) {
		float newPixel = py;
		if (bChange) {
			newPixel = Constants.DISPLAY_METRICS.heightPixels * newPixel / 768;
		}
		return (int) newPixel;
	}

	public static void getFormHeight(Activity context) {

		// Measures only while the cached value is 0 or less, so a result of 0 or less is measured
		// again on the next call.
		if (FORM_HEIGHT <= 0) {
			ViewGroup content = (ViewGroup) context.getWindow().getDecorView();
			content = (ViewGroup) content.getChildAt(0);
			// The bottom of the decor view's first child, minus its bottom padding.
			FORM_HEIGHT = content.getBottom() - content.getPaddingBottom();
			Log.d("TAG", "height " + content.getBottom());
		}
	}

}
