/*
 * Connects the printer link held by DrawerService.workThread to a Bluetooth address the user
 * types. The address is checked for format first, and the result of connectBt is shown as a short
 * toast.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Connects DrawerService's printer link to a typed Bluetooth address.
 */
public class ConnectBTMacActivity extends Activity {
	private EditText editTextInputMacAddress;
	private Button buttonConnectMacAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_connectbtmac);
		editTextInputMacAddress = (EditText) findViewById(R.id.editTextInputMacAddress);
		buttonConnectMacAddress = (Button) findViewById(R.id.buttonConnectMacAddress);
		buttonConnectMacAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = editTextInputMacAddress.getText().toString();
				// 地址须为 00:11:22:AA:BB:CC 的形式
				if (!BluetoothAdapter.checkBluetoothAddress(address)) {
					Toast.makeText(ConnectBTMacActivity.this, "蓝牙地址格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// connectBt runs on the main thread inside the click, and its boolean is the only
				// feedback; an address that fails the format check never reaches it.
				if (DrawerService.workThread.connectBt(address)) {
					Toast.makeText(ConnectBTMacActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConnectBTMacActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
