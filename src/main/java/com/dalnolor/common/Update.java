/*
 * Checks a remote XML config for a newer app version and, when the server reports one and asks for
 * a notice, offers to download and install the new APK. The constructor reads the installed
 * versionName and starts checkUpdate at once. A background thread builds a ConfigHandler, which
 * fetches and parses the config, copies its fields into this object, then posts FINISH_CHECKUPDATE
 * to localHandler. The handler compares versions and shows the update dialog, whose yes button
 * starts downloadTheFile and shows a progress dialog that doDownloadTheFile dismisses before
 * launching the installer. The context must be an Activity, because openFile casts it in order to
 * finish it.
 */
package com.dalnolor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Update {
	private final String TAG = "update";
	private String upurl = null;
	/**
	 * serverVersion, explain, newapkurl, isForce and isNotice are written by the check thread
	 * before it posts FINISH_CHECKUPDATE, and read by the handler afterwards.
	 */
	private String serverVersion = null;
	private String localVersion = null;
	private String explain = null;
	private String newapkurl = null;
	public final int DOWNLOAD_ERROR = 2;
	public final int FINISH_CHECKUPDATE = 1;
	/**
	 * When true, the update dialog gets no negative button.
	 */
	boolean isForce;
	/**
	 * When false, no dialog is shown even if the server version is newer.
	 */
	boolean isNotice;
	/**
	 * Created lazily by showWaitDialog and reused; doDownloadTheFile dismisses it after the copy
	 * finishes.
	 */
	ProgressDialog dialog;
	private Context ct = null;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs Update,
	 * so the worker threads' messages run there, and the dialogs are shown there.
	 */
	private Handler localHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handler接收到消息后就会执行此方法
			if (msg.what == FINISH_CHECKUPDATE) {
				// Example: local "1.2" and server "1.3" give 1, so a dialog appears if isNotice is
				// set; a result of 0 or -1 shows nothing.
				int checkVersion = checkVersion(localVersion, serverVersion);
				if (checkVersion > 0 && isNotice) {
					showUpdateDlg().show();
				}
			} else if (msg.what == DOWNLOAD_ERROR) {
				Log.e(TAG, "update 下载失败");
			}

		}
	};

	public Update(Context context, String updateurl) {
		ct = context;
		this.upurl = updateurl;
		try {
			// If the package lookup fails, localVersion stays null; checkVersion then returns 0,
			// so no dialog is ever shown.
			localVersion = getLocalVersion();
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The check starts during construction, so callers never need to call checkUpdate
		// themselves.
		checkUpdate();
	}

	/**
	 * 读取本地版本号
	 */
	public void setLocalVersion() throws PackageManager.NameNotFoundException {
		// Queries the PackageManager only while no version is cached.
		if (TextUtils.isEmpty(localVersion)) {
			PackageInfo pi = ct.getPackageManager().getPackageInfo(
					ct.getPackageName(), 0);
			localVersion = pi.versionName;
		}
	}

	/**
	 * 检查远程更新(此操作耗时,会等待一定时间看config.xml是否存在)
	 */
	public void checkUpdate() {
		new Thread() {
			public void run() {
				// The ConfigHandler constructor does the whole network fetch and parse, so its
				// getters are ready when it returns.
				ConfigHandler cHandler = new ConfigHandler(upurl);
				serverVersion = cHandler.getServerVersion();
				explain = cHandler.getAPKExplain();
				newapkurl = cHandler.getApkurl();
				isForce = cHandler.isForceUpdate();
				isNotice = cHandler.isNotice();
				// Posted even when the fetch failed; the fields are then null or false, and
				// checkVersion returns 0.
				localHandler.sendEmptyMessage(FINISH_CHECKUPDATE);

			}
		}.start();
	}

	public String getLocalVersion() throws PackageManager.NameNotFoundException {
		if (TextUtils.isEmpty(localVersion)) {
			setLocalVersion();
		}
		return localVersion;

	}

	/**
	 * 比较版本号：服务器版本较新返回1，本地版本较新返回-1，否则返回0
	 */
	public int checkVersion(String localVersion, String serverVersion) {
		try {
			if (TextUtils.isEmpty(localVersion)
					|| TextUtils.isEmpty(serverVersion)) {
				return 0;
			}
			String[] localVs = localVersion.split("\\.");
			String[] serverVs = serverVersion.split("\\.");

			// Segments are compared numerically, not as text, so "1.10" against "1.9" returns -1
			// because 10 > 9.
			int index = Math.min(localVs.length, serverVs.length);
			for (int i = 0; i < index; i++) {
				if (getInt(localVs[i]) == getInt(serverVs[i])) {
					continue;
				} else if (getInt(localVs[i]) < getInt(serverVs[i])) {
					return 1;
				} else {
					return -1;
				}
			}
			// 多出的一段不为0的版本号较新
			for (int i = index; i < serverVs.length; i++) {
				if (getInt(serverVs[i]) > 0)
					return 1;
			}
			for (int i = index; i < localVs.length; i++) {
				if (getInt(localVs[i]) > 0)
					return -1;
			}

		} catch (Exception e) {
			// Any failure counts as equal versions, so no update is offered.
			return 0;
		}
		return 0;
	}

	/**
	 * A non-numeric segment counts as 0; for example "1.2a" compares equal to "1.0".
	 */
	private int getInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return i;
	}

	// 定义一个下载远程文件方法
	private void downloadTheFile(final String strPath) {
		// Runs the blocking download off the calling thread; any exception is logged and
		// DOWNLOAD_ERROR is posted, which the handler only logs.
		new Thread() {
			public void run() {
				try {
					doDownloadTheFile(strPath);
				} catch (Exception e) {
					Log.v(TAG, "downloadTheFile", e);
					localHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			};
		}.start();
	}

	// 真正实现下载远文件
	private void doDownloadTheFile(final String strPath) throws Exception {
		File myTempFile;
		Log.i(TAG, "URL=" + strPath);

		// A non-network URL, such as null or a local path, is only logged, and nothing is posted
		// to the handler.
		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);

			URLConnection conn = myURL.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			// A fixed file name under external storage, so each download replaces the previous
			// one.
			myTempFile = new File(Environment.getExternalStorageDirectory()
					+ "/wirlessdata/test.apk");
			File dir = myTempFile.getParentFile();
			// Creates the missing parent directories, or else removes an old file, before
			// createNewFile.
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (myTempFile.exists()) {
				myTempFile.delete();
			}
			myTempFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(myTempFile);
			try {
				byte buf[] = new byte[1024];
				int numread;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while (-1 != (numread = is.read(buf))) {
					fos.write(buf, 0, numread);
				}
				fos.flush();
			} finally {
				// Both streams are closed even if a write throws; the exception still reaches
				// downloadTheFile.
				fos.close();
				is.close();
			}

			// The installer is launched only after the whole file is written.
			dialog.dismiss();
			openFile(myTempFile);
		} else {
			Log.i(TAG, "getDataSource() It's a wrong URL!");

		}

	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 按扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		/* 如果无法直接打开，就跳出软件列表给用户选择 */
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	private void openFile(File f) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		String type = getMIMEType(f);

		/* 设置intent的data和Type属性。 */
		intent.setDataAndType(Uri.fromFile(f), type);
		// Opens the file with a viewing activity, then finishes the calling Activity.
		ct.startActivity(intent);
		((Activity) ct).finish();

	}

	/**
	 * 显示提示框
	 * 
	 * @param msg
	 */
	public void showWaitDialog(String msg) {
		// The same ProgressDialog is reused on later calls, with only its message replaced.
		if (dialog == null) {
			dialog = new ProgressDialog(ct);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * 显示更新提示框
	 */
	private Dialog showUpdateDlg() {
		// Only builds the dialog; the handler calls show on the result.
		AlertDialog.Builder bld = new AlertDialog.Builder(ct);
		bld.setTitle("更新提示");

		bld.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The yes button starts the download thread and then shows the progress
						// dialog.
						downloadTheFile(newapkurl);
						showWaitDialog("正在下载更新数据，请稍等...");
					}
				});

		// Falls back to a fixed prompt when the config has no upgrade-desc text.
		if (TextUtils.isEmpty(explain))
			bld.setMessage("发现新版本，需要更新吗？");
		else {
			bld.setMessage(explain);
		}

		// A forced update omits the no button.
		if (!isForce) {
			bld.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
		}

		return bld.create();
	}

	/**
	 * SAX handler that keeps the text of five known elements; elements that are missing or
	 * unparsed leave their fields at null or false.
	 */
	class ConfigHandler extends DefaultHandler {
		String tagName;
		private String serverSideVersion;
		private String apkurl;
		private String explain;
		private boolean isForceUpdate;
		private boolean isNotice;

		public String getServerVersion() {
			return serverSideVersion;
		}

		public String getApkurl() {
			return apkurl;
		}

		public String getAPKExplain() {
			return explain;
		}

		public boolean isForceUpdate() {
			return isForceUpdate;
		}

		public boolean isNotice() {
			return isNotice;
		}

		public ConfigHandler(String configurl) {
			// 根据工厂获取SAXParser实例
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// startElement reads localName, which a parser fills only when it is namespace-aware.
			factory.setNamespaceAware(true);
			// Any network or parse failure is swallowed, leaving the defaults in place.
			try {
				// 从factory中获取SAXParser实例
				XMLReader reader = factory.newSAXParser().getXMLReader();
				// 禁止解析外部实体
				try {
					// A parser that rejects these features still parses, because the failure is
					// ignored.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				URL url = new URL(configurl);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				InputStream inputStream = urlConn.getInputStream();
				try {
					// This handler must be registered before parse so that the callbacks below
					// receive the events.
					reader.setContentHandler(this);
					reader.parse(new InputSource(inputStream));
				} finally {
					inputStream.close();
					urlConn.disconnect();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Records the element now open; characters uses it to route text.
			tagName = localName;

		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			// Cleared so that whitespace between elements is not assigned to the element just
			// closed.
			tagName = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = new String(ch, start, length);

			if (!TextUtils.isEmpty(value)) {

				if (tagName.equals("app-version")) {
					this.serverSideVersion = value;
				} else if (tagName.equals("force-upgrade")) {
					// parseBoolean gives true only for "true" in any case; any other text gives
					// false.
					this.isForceUpdate = Boolean.parseBoolean(value);
				} else if (tagName.equals("notice-upgrade")) {
					this.isNotice = Boolean.parseBoolean(value);
				} else if (tagName.equals("new-apk-url")) {
					this.apkurl = value;
				} else if (tagName.equals("upgrade-desc")) {
					this.explain = value;
				}
			}
		}

	}
}
