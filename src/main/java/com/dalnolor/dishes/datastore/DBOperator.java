/*
 * Keeps the server's data in one SQLite file and copies it into the in-memory stores. saveTables
 * drops and recreates each table present in a JSON object, taking column names from TABLES; load
 * reads them back with queries that select() builds from the same array. So the order of tables
 * and columns in TABLES fixes both the JSON row layout and the cursor indexes load reads. Every
 * call opens and closes its own connection under the singleton's lock, and reads return empty
 * results while no file exists.
 */
package com.dalnolor.dishes.datastore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.vo.CaiPu;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.ReasonInfo;
import com.dalnolor.dishes.vo.RoomInfo;
import com.dalnolor.dishes.vo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local store: one SQLite file under Constants.DATABASE_PATH. Its tables hold the menu,
 * staff, rooms, desks, reasons and the settings that the server hands out.
 */
public class DBOperator {
	public static final String DB_NAME = "dishes.db";
	/** Each table's name, then its columns. */
	public static final String[][] TABLES = {
			{ "category", "code", "name", "parent_code", "idx" },
			{ "dish", "id", "name", "name_en", "name_jp", "price", "unit", "category_code", "qcode",
					"is_custom", "is_package", "is_package_dish", "is_variable_price", "replace_qty",
					"replace_unit", "image", "daily_new", "recommend" },
			{ "dish_unit", "dish_id", "unit_name", "price" },
			{ "cook", "dish_id", "cook_id", "style", "price" },
			{ "flavor", "id", "name", "cate", "qcode", "is_cook_style" },
			{ "setmeal_group", "setmeal_id", "group_id", "qty", "can_replace", "position" },
			{ "setmeal_item", "group_id", "dish_id" },
			{ "caipu", "text", "canshu1", "canshu2", "url" },
			{ "user", "id", "name" },
			{ "room", "id", "name" },
			{ "desk", "desk_id", "desk_name", "room_id", "capacity", "code" },
			{ "reason", "id", "name", "type" },
			{ "setting", "name", "value" } };

	private static DBOperator instance = null;

	/**
	 * Created lazily; synchronized so two threads cannot make two instances.
	 */
	public static synchronized DBOperator getInstance() {
		if (instance == null)
			instance = new DBOperator();
		return instance;
	}

	public File getDatabaseFile() {
		return new File(Constants.DATABASE_PATH, DB_NAME);
	}

	/** The store, or null while there is none yet. */
	private SQLiteDatabase open() {
		File file = getDatabaseFile();
		// A missing file means nothing has been saved yet; open never creates one, only saveTables
		// does.
		if (!file.exists())
			return null;
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Replaces the tables named in data (each a list of rows, columns in TABLES order) in one
	 * transaction, creating the store when there is none.
	 */
	public synchronized void saveTables(JSONObject data) throws JSONException {
		File file = getDatabaseFile();
		// mkdirs covers a first run where the data directory itself does not exist yet.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.beginTransaction();
			for (String[] table : TABLES) {
				// Tables absent from data are skipped and keep their old rows, so an object
				// holding only some tables updates only those.
				JSONArray rows = data.optJSONArray(table[0]);
				if (rows == null)
					continue;
				// For "setting" this gives columns "name, value" and marks "?, ?"; the columns
				// have no declared types, so SQLite keeps each value with the type it arrives in.
				String columns = TextUtils.join(", ", Arrays.copyOfRange(table, 1, table.length));
				String marks = TextUtils.join(", ", Collections.nCopies(table.length - 1, "?"));
				// Dropping and recreating, rather than deleting rows, makes the table take the
				// current column list from TABLES.
				db.execSQL("DROP TABLE IF EXISTS " + table[0]);
				db.execSQL("CREATE TABLE " + table[0] + " (" + columns + ")");
				for (int i = 0; i < rows.length(); i++) {
					JSONArray row = rows.getJSONArray(i);
					// Each row needs at least as many entries as the table has columns; extras are
					// ignored, and a short row throws JSONException, which skips
					// setTransactionSuccessful so endTransaction rolls every table back.
					Object[] values = new Object[table.length - 1];
					for (int j = 0; j < values.length; j++)
						values[j] = row.get(j);
					db.execSQL("INSERT INTO " + table[0] + " VALUES (" + marks + ")", values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static String select(int table) {
		// For table 0 this yields "SELECT code, name, parent_code, idx FROM category ORDER BY
		// rowid"; in a freshly filled table rowid follows insertion, so rows return in the order
		// they were saved.
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 1; i < TABLES[table].length; i++)
			sql.append(i > 1 ? ", " : "").append(TABLES[table][i]);
		return sql.append(" FROM ").append(TABLES[table][0]).append(" ORDER BY rowid").toString();
	}

	/** Fills the stores from the local store; with none, they stay empty. */
	public synchronized void load(DishesDataStore dishes, UserDataStore users, DesksDataStore desks) {
		SQLiteDatabase db = open();
		if (db == null)
			return;
		try {
			// Categories load first, because addDish files each dish under a category that must
			// already be in memory.
			Cursor c = db.rawQuery(select(0), null);
			while (c.moveToNext())
				dishes.addCategory(new DishCategoryInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
			c.close();
			c = db.rawQuery(select(1), null);
			while (c.moveToNext()) {
				// Column 14 is image; null or empty gives no path, any other name is appended to
				// Constants.DISHES_IMAGE_PATH.
				String image = c.getString(14);
				dishes.addDish(new DishInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getFloat(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8) == 1,
						c.getInt(9) == 1, c.getInt(10) == 1, c.getInt(11) == 1, c.getFloat(12), c.getString(13),
						image == null || image.equals("") ? null : Constants.DISHES_IMAGE_PATH + image));
			}
			c.close();
			c = db.rawQuery(select(2), null);
			while (c.moveToNext()) {
				// Units and cooking styles attach to dishes already loaded; a row whose dish id is
				// unknown is dropped.
				DishInfo dish = dishes.getDishInfo(c.getString(0));
				if (dish != null)
					dish.getUnits().add(new DishInfo.UnitInfo(c.getString(1), c.getFloat(2)));
			}
			c.close();
			c = db.rawQuery(select(3), null);
			while (c.moveToNext()) {
				DishInfo dish = dishes.getDishInfo(c.getString(0));
				if (dish != null)
					dish.addCookInfo(c.getString(1), c.getString(2), c.getFloat(3));
			}
			c.close();
			c = db.rawQuery(select(4), null);
			while (c.moveToNext())
				dishes.addFlavor(new FlavorInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getInt(4) == 1));
			c.close();
			// Groups load before items, since addSetMealItem only fills groups that already exist.
			c = db.rawQuery(select(5), null);
			while (c.moveToNext())
				dishes.addSetMealGroup(c.getString(0), c.getString(1), c.getFloat(2), c.getInt(3) == 1, c.getInt(4));
			c.close();
			c = db.rawQuery(select(6), null);
			while (c.moveToNext())
				dishes.addSetMealItem(c.getString(0), c.getString(1));
			c.close();
			c = db.rawQuery(select(7), null);
			while (c.moveToNext())
				dishes.addCaipu(new CaiPu(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
			c.close();
			c = db.rawQuery(select(8), null);
			while (c.moveToNext())
				users.getAllUserInfo().add(new UserInfo(c.getString(0), c.getString(1), ""));
			c.close();
			c = db.rawQuery(select(9), null);
			// Rooms, desks and reasons are keyed by their first column, their id.
			while (c.moveToNext())
				desks.addRoomInfo(c.getString(0), new RoomInfo(c.getString(0), c.getString(1)));
			c.close();
			c = db.rawQuery(select(10), null);
			while (c.moveToNext())
				desks.addDeskInfo(c.getString(0),
						new DeskInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4)));
			c.close();
			c = db.rawQuery(select(11), null);
			while (c.moveToNext())
				desks.addReasonInfo(c.getString(0), new ReasonInfo(c.getString(0), c.getString(1), c.getString(2)));
			c.close();
		} finally {
			db.close();
		}
	}

	/** The settings table, by name; empty with no local store. */
	public synchronized Map<String, String> getSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		SQLiteDatabase db = open();
		if (db == null)
			return settings;
		try {
			Cursor c = db.rawQuery(select(12), null);
			// A name that appears twice keeps the value of the later row.
			while (c.moveToNext())
				settings.put(c.getString(0), c.getString(1));
			c.close();
		} finally {
			db.close();
		}
		return settings;
	}

	/**
	 * Not synchronized itself; both callers hold the lock. The flag column is the whole WHERE
	 * condition, so rows SQLite reads as true, such as 1, match. Ids resolve against the in-memory
	 * menu, so nothing is found before DataStore.initDishesData has loaded it.
	 */
	private List<DishInfo> getDishInfosFlagged(String column) {
		List<DishInfo> found = new ArrayList<DishInfo>();
		SQLiteDatabase db = open();
		if (db == null)
			return found;
		IDishesDataStore dishes = DataStore.getInstance().getDishesDataStore();
		try {
			Cursor c = db.rawQuery("SELECT id FROM dish WHERE " + column + " ORDER BY rowid", null);
			while (c.moveToNext()) {
				DishInfo dish = dishes.getDishInfo(c.getString(0));
				if (dish != null)
					found.add(dish);
			}
			c.close();
		} finally {
			db.close();
		}
		return found;
	}

	/** 今日新菜: the store's dishes flagged daily new. */
	public synchronized List<DishInfo> getDishInfosDailynew() {
		return getDishInfosFlagged("daily_new");
	}

	/** 推荐菜: the store's dishes flagged recommended. */
	public synchronized List<DishInfo> getDishInfosRecommend() {
		return getDishInfosFlagged("recommend");
	}
}
