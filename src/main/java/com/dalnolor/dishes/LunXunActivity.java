/*
 * Polls the server for dishes already served at the current desk and alerts staff to them. A
 * connectivity-change broadcast, registered in onCreate, starts a fixed-rate Timer. Each tick asks
 * MainClient for the desk's served dishes on the timer's thread and hands the list to a Handler
 * built on the activity's thread, which plays a sound and shows a dialog listing them. The
 * receiver's context is kept in a static field so the handler can build that dialog. onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.YiChuCai;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LunXunActivity extends Activity {
	Timer timer;

	private LunXunBroadcastReceiver receiver;
	private static boolean isStart = false;
	private MediaPlayer musicPlayer;

	/**
	 * Set by every broadcast the receiver gets; the handler builds its dialog on whichever context
	 * arrived last.
	 */
	private static Context context;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty list means nothing was served, or the request failed. In that case no
				// sound plays and no dialog appears. The list is the one this poll sent, and the
				// text is built here, so a poll running meanwhile changes neither.
				ArrayList<YiChuCai> yichucais = (ArrayList<YiChuCai>) msg.obj;
				String message = "";
				if (yichucais.size() > 0) {
					for (int i = 0; i < yichucais.size(); i++) {
						message += "桌台:" + yichucais.get(i).getTaihao() + "   "
								+ yichucais.get(i).getCaipin()
								+ yichucais.get(i).getQty()
								+ yichucais.get(i).getDanwei() + "已出菜" + "\n";
					}
					musicPlayer.start();
					new AlertDialog.Builder(context)
							.setTitle("提示").setMessage(message)
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
				}
				break;

			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The clip is loaded once here and started by the handler for each non-empty poll result.
		musicPlayer = MediaPlayer.create(this, R.raw.clear);
		musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Polling does not begin in onCreate itself, only after a CONNECTIVITY_CHANGE broadcast
		// reaches this receiver.
		receiver = new LunXunBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
	
	

	private void lunxunTimer() {
		timer = new Timer();
		// The first run is immediate (delay 0), then it repeats every Constants.IDLE seconds; with
		// IDLE of 30 that is one request each 30000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Empty before the request, so that a ServerMsgException sends an empty list.
				ArrayList<YiChuCai> yichucais = new ArrayList<YiChuCai>();
				try {
					yichucais = MainClient
							.getInstance()
							.getYiChuCai(
									DataStore
											.getInstance()
											.getNowDesk()
											.getDeskDetailInfo()
											.getId(),
									DataStore
											.getInstance()
											.getNowDesk()
											.getDeskDetailInfo()
											.getmConsumeId());
				} catch (ServerMsgException e) {
					e.printStackTrace();
				}
				// The list reaches the activity's thread as msg.obj with what 0, the only code
				// handleMessage acts on.
				handler.obtainMessage(0, yichucais).sendToTarget();
			}
		}, 0, Constants.IDLE * 1000);
	}

	class LunXunBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LunXunActivity.context = context;
			// One poll timer: later broadcasts find it running.
			if (timer == null)
				lunxunTimer();
			isStart = true;
		}
	}

}
