/*
 * Static helpers give the display size in pixels, either whole or scaled to 98% or 50% for
 * dialogs, all from one DisplayMetrics object read when the class loads.
 */
package com.dalnolor.dishes.util;

import android.util.DisplayMetrics;

import com.dalnolor.dishes.DishesApp;

public class ScreenUtil {
	/**
	 * Fetched once at class load, so DishesApp must already have its instance when any method here
	 * is first called.
	 */
	static DisplayMetrics dm = DishesApp.getInstance().getResources().getDisplayMetrics();
	

	public static int getSystemWidth(){
		return dm.widthPixels;
	}

	public static int getSystemHeight(){
		return dm.heightPixels;
	}
	
	public static int getSystemDialogWidth(){
		// The cast truncates, so a width of 1280 gives 1254.4 and returns 1254.
		return (int) (dm.widthPixels*0.98);
	}
	
	public static int getSystemDialogHeight(){
		return (int) (dm.heightPixels*0.98);
	}
	
	public static int getDialogWidth(){
		return (int) (dm.widthPixels*0.5);
	}
	
	public static int getDialogHeight(){
		return (int) (dm.heightPixels*0.5);
	}

	public static boolean isHeight600Pix() {
		return dm.heightPixels == 600;
	}
}
