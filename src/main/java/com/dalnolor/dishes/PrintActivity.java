/*
 * Lets the user choose a bonded Bluetooth printer for bill printing. A tap disconnects whatever
 * BlueToothService DataStore holds, creates a new one for the chosen address, and stores the
 * service in DataStore and the address in Constants.BLUETOOTHADRESS. The service reports back
 * through handler, which turns its messages into the status text.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.print.BlueToothService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired printers. A tap connects a BlueToothService to one and keeps it in DataStore,
 * where the bill print of the order list finds it.
 */
public class PrintActivity extends Activity {
	private TextView tv_status;
	private ListView lv_device;
	/**
	 * Filled in step with the displayed names, index for index, so a tapped position gives that
	 * printer's address.
	 */
	private List<String> addresses = new ArrayList<String>();

	/** Shows the service's status messages; created on the main thread, so it runs there. */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; inside it arg1 picks the text, and for arg1 4 only arg2 -1
			// shows one, while any other value leaves the status unchanged.
			switch (msg.what) {
			// 蓝牙打印通讯
			case 1:
				switch (msg.arg1) {
				case 6:
					tv_status.setText("连接成功");
					break;
				case 5:
					tv_status.setText("连接失败");
					break;
				case 4:
					if (msg.arg2 == -1) {
						tv_status.setText("连接中断");
					}
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.print_activity);
		tv_status = (TextView) findViewById(R.id.tv_status);
		lv_device = (ListView) findViewById(R.id.lv_device);
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			names.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		lv_device.setAdapter(new ArrayAdapter<String>(this, R.layout.device_name, names));
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 先断开之前的打印机，打印机同时只接受一个连接
				BlueToothService old = DataStore.getInstance().getmBTService();
				if (old != null) {
					old.DisConnected();
				}
				String address = addresses.get(position);
				BlueToothService service = new BlueToothService(PrintActivity.this, handler);
				// The service is put into DataStore without checking the connection; success or
				// failure shows only through the handler's status text.
				service.ConnectToDevice(address);
				DataStore.getInstance().setmBTService(service);
				Constants.BLUETOOTHADRESS = address;
			}
		});
	}
}
