/*
 * Shows the devices already bonded with the default Bluetooth adapter and connects
 * DrawerService.workThread to the one tapped. The list is read once in onCreate; each row map
 * holds "name" and "mac", which SimpleAdapter binds to the two text views and which the click
 * handler reads back by position.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the paired Bluetooth devices; a tap connects DrawerService's printer link to one.
 */
public class ConnectBTPairedActivity extends Activity {
	private ListView listViewSettingConnect;
	/**
	 * Rows in adapter order, so a click position indexes straight into this list.
	 */
	private List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_connectbtpaired);
		listViewSettingConnect = (ListView) findViewById(R.id.listViewSettingConnect);
		// Read only once, so a device bonded while this screen is open appears only after the
		// screen is recreated.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", device.getName());
			item.put("mac", device.getAddress());
			devices.add(item);
		}
		listViewSettingConnect.setAdapter(new SimpleAdapter(this, devices,
				R.layout.list_item_printernameandmac, new String[] { "name", "mac" },
				new int[] { R.id.tvListItemPrinterName, R.id.tvListItemPrinterMac }));
		listViewSettingConnect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Connects using the tapped row's "mac" value; the boolean result picks the toast.
				if (DrawerService.workThread.connectBt(devices.get(position).get("mac"))) {
					Toast.makeText(ConnectBTPairedActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ConnectBTPairedActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
