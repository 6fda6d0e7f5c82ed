/*
 * Runs one download per syncDates call: a background thread asks MainClient for "download", hands
 * the tables to DBOperator, writes each Base64 file under the image or skin folder, records any
 * error text in ServerMsg and then posts the completion callback to the main looper. Since
 * ServerMsg is set before the post, a caller reads it inside onSyncCompleted. clearAllDatas
 * removes what the downloads wrote.
 */
package com.dalnolor.dishes.sync.syncadapter;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.datastore.DBOperator;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the restaurant server's menu data, settings and files (images, skins, the bill
 * template) into the local store and the app's folders.
 */
public class SyncManager {
	public interface ISyncCompleteCallback {
		void onSyncCompleted();
	}

	private static SyncManager instance = null;
	/** "" when the last sync went well, else the text to show. */
	public String ServerMsg = "";
	/**
	 * Read on the main thread when the sync ends, so the one set at that moment is the one called.
	 */
	private ISyncCompleteCallback callback = null;
	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread finished
	 * the download.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized SyncManager getInstance() {
		if (instance == null)
			instance = new SyncManager();
		return instance;
	}

	public void setSyncCompleteCallback(ISyncCompleteCallback callback) {
		this.callback = callback;
	}

	/**
	 * Downloads on a worker thread, then calls back once on the UI thread.
	 */
	public void syncDates(final String user, final String password, final int type) {
		// Reset before the thread starts, so a message from an earlier run is not shown for this
		// one.
		ServerMsg = "";
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject reply = MainClient.getInstance().call("download", "user", user, "password", password,
							"type", type);
					// getJSONObject throws when "tables" is missing, which ends up in ServerMsg.
					// Tables are saved before any file, so a failure among the files leaves the
					// tables and the earlier files in place.
					DBOperator.getInstance().saveTables(reply.getJSONObject("tables"));
					JSONObject files = reply.optJSONObject("files");
					for (Iterator<String> names = files == null ? null : files.keys(); names != null && names.hasNext();) {
						String name = names.next();
						File file = localFile(name);
						// Names outside "images/" and "skins/" are skipped without an error.
						if (file == null)
							continue;
						// Creates subfolders such as the one for "images/a/b.png" before writing.
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(Base64.decode(files.getString(name), Base64.DEFAULT));
						out.close();
					}
				} catch (ServerMsgException e) {
					ServerMsg = e.getMessage();
				} catch (JSONException | IOException e) {
					ServerMsg = "下载数据失败:" + e.getMessage();
				}
				// Posted after the try, so the callback follows both success and the caught
				// failures.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.onSyncCompleted();
					}
				});
			}
		}.start();
	}

	/** Where a downloaded file goes: "images/…" and "skins/…" only. */
	private static File localFile(String name) {
		// "images/a.png" maps to DISHES_IMAGE_PATH/a.png (7 is the length of "images/", 6 of
		// "skins/"); names containing ".." go nowhere.
		if (name.contains(".."))
			return null;
		if (name.startsWith("images/"))
			return new File(Constants.DISHES_IMAGE_PATH, name.substring(7));
		if (name.startsWith("skins/"))
			return new File(Constants.SKINS_PATH, name.substring(6));
		return null;
	}

	/** Deletes the downloaded store and files at once. */
	public void clearAllDatas() {
		DBOperator.getInstance().getDatabaseFile().delete();
		deleteContents(new File(Constants.DISHES_IMAGE_PATH));
		deleteContents(new File(Constants.SKINS_PATH));
		deleteContents(new File(Constants.DISHES_DATA_PATH));
	}

	/**
	 * Deletes the children before their folder so each folder is empty when deleted; dir itself is
	 * kept. For a plain file, listFiles gives null and nothing happens.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteContents(files[i]);
			files[i].delete();
		}
	}
}
