/*
 * Two small helpers: whole-item membership in a comma-separated list, and a launcher query for an
 * existing shortcut.
 */
package com.dalnolor.dishes.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalnolor.dishes.R;

public class FunctionUtil {
	/** 逗号隔开的list中有整项item, 不只是其中一段: "11" is in "2,11" but "1" is not. */
	public static boolean hasItem(String list, String item) {
		// Wrapping both sides in commas stops partial matches. An empty list gives ",,", so the
		// empty item counts as present in it.
		return ("," + list + ",").contains("," + item + ",");
	}

	/**
	 * Whether the launcher already holds a shortcut titled with the app's name; false when the
	 * launcher does not say.
	 */
	public static boolean hasShortcut(Context context) {
		// A RuntimeException, for instance a SecurityException when the launcher's provider
		// refuses the query, yields false.
		try {
			Cursor c = context.getContentResolver().query(
					Uri.parse("content://com.android.launcher.settings/favorites?notify=true"),
					new String[] { "title" }, "title=?", new String[] { context.getString(R.string.app_name) }, null);
			if (c == null)
				return false;
			boolean found = c.getCount() > 0;
			c.close();
			return found;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
