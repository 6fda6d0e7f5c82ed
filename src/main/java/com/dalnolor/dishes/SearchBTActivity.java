/*
 * Runs Bluetooth discovery on request and turns every device found into a button that connects
 * DrawerService.workThread to it. A BroadcastReceiver registered in onCreate and unregistered in
 * onDestroy gets ACTION_FOUND, which adds a button, and ACTION_DISCOVERY_FINISHED, which hides the
 * progress bar. Each search clears the old buttons first, so the list shows only the current run.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Searches for Bluetooth devices and lists each one found as a button; a tap connects
 * DrawerService's printer link to it.
 */
public class SearchBTActivity extends Activity {
	private ProgressBar progressBarSearchStatus;
	private Button buttonSearch;
	private LinearLayout linearlayoutdevices;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_searchbt);
		progressBarSearchStatus = (ProgressBar) findViewById(R.id.progressBarSearchStatus);
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		linearlayoutdevices = (LinearLayout) findViewById(R.id.linearlayoutdevices);
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing checks for duplicates, so a device reported twice in one run gets two
				// buttons.
				linearlayoutdevices.removeAllViews();
				progressBarSearchStatus.setVisibility(View.VISIBLE);
				BluetoothAdapter.getDefaultAdapter().startDiscovery();
			}
		});

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Final so the button's listener can capture this device's address.
					final String address = device.getAddress();
					Button button = new Button(SearchBTActivity.this);
					// getName can be null for a device that has not reported a name, and string
					// concatenation then shows "null" as the first line.
					button.setText(device.getName() + "\n" + address);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 搜索会拖慢连接，先停止
							BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
							if (DrawerService.workThread.connectBt(address)) {
								Toast.makeText(SearchBTActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SearchBTActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					linearlayoutdevices.addView(button);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					// Discovery ends on its own, so the bar is hidden here rather than in any
					// click handler.
					progressBarSearchStatus.setVisibility(View.INVISIBLE);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
