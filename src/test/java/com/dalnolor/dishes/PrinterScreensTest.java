/*
 * Drives the printer connection screens, the print screen and the QR scanner under Robolectric.
 * Before any activity is built, setUp wipes the app and grants the permissions. It also switches
 * on the shadow Bluetooth adapter and bonds one printer to it. Each connecting test passes when it
 * sees the success toast and DrawerService's static work thread reports a connection.
 */
package com.dalnolor.dishes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The printer connect screens and the scanner, over Robolectric's Bluetooth and camera. */
@RunWith(RobolectricTestRunner.class)
public class PrinterScreensTest {
	private static final String MAC = "00:11:22:AA:BB:CC";
	private BluetoothDevice printer;

	@Before
	public void setUp() throws Exception {
		TestHost.freshApp();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		printer = ShadowBluetoothDevice.newInstance(MAC);
		shadowOf(printer).setName("Printer");
		// The adapter is enabled and holds the printer as bonded before each screen is set up,
		// because the paired-device test reads the list's row 0 straight after setup.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
	}

	@Test
	public void connectsByTypedAddressAndRefusesMalformedOne() {
		Activity a = Robolectric.buildActivity(ConnectBTMacActivity.class).setup().get();
		EditText address = a.findViewById(R.id.editTextInputMacAddress);
		// Only three pairs are typed first, which the screen rejects with its address-format
		// toast; the same field then gets the full address that matches the bonded device.
		address.setText("00:11:22");
		a.findViewById(R.id.buttonConnectMacAddress).performClick();
		assertEquals("蓝牙地址格式错误", ShadowToast.getTextOfLatestToast());
		address.setText(MAC);
		a.findViewById(R.id.buttonConnectMacAddress).performClick();
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DrawerService.workThread.isConnected());
	}

	@Test
	public void connectsToPairedDeviceFromList() {
		Activity a = Robolectric.buildActivity(ConnectBTPairedActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listViewSettingConnect);
		// Row 0 is built directly from the adapter, whose only entry is the single bonded printer
		// from setUp.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Printer", ((TextView) row.findViewById(R.id.tvListItemPrinterName)).getText().toString());
		assertEquals(MAC, ((TextView) row.findViewById(R.id.tvListItemPrinterMac)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DrawerService.workThread.isConnected());
	}

	@Test
	public void connectsToPrinterFoundBySearch() {
		Activity a = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
		a.findViewById(R.id.buttonSearch).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Discovery results are faked by broadcasting ACTION_FOUND with the printer and then
		// ACTION_DISCOVERY_FINISHED. The main looper is idled before the checks so the screen's
		// receivers have run.
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBarSearchStatus).getVisibility());
		LinearLayout devices = a.findViewById(R.id.linearlayoutdevices);
		assertEquals(1, devices.getChildCount());
		devices.getChildAt(0).performClick();
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DrawerService.workThread.isConnected());
	}

	@Test
	public void printScreenLeavesConnectedServiceForTheBill() throws Exception {
		Activity a = Robolectric.buildActivity(PrintActivity.class).setup().get();
		shadowOf((ListView) a.findViewById(R.id.lv_device)).performItemClick(0);
		// the service reports the connection to the screen's handler after its state turns 3
		TextView status = a.findViewById(R.id.tv_status);
		// The connection completes off the UI thread, so waitFor idles the main looper and sleeps
		// in turns until the status text changes, for about ten seconds at most.
		TestHost.waitFor(() -> "连接成功".equals(status.getText().toString()));
		assertEquals(3, DataStore.getInstance().getmBTService().getState());
		assertEquals(MAC, Constants.BLUETOOTHADRESS);
		assertEquals("连接成功", status.getText().toString());
	}

	@Test
	public void scannedQrCodeIsReturnedAsCode() throws Exception {
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
		String code = "101,2,a/份;108,1,b/碗";
		// The QR code is drawn at the camera's own preview size, so the frame given to the
		// callback has the dimensions the decoder expects.
		Camera.Size size = a.mCamera.getParameters().getPreviewSize();
		Map<EncodeHintType, Object> hints = Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height, hints);
		// NV21: the Y plane, then interleaved chroma at half resolution
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// After the fill, 128 stays only in the chroma bytes, which are never written again, so
		// the frame carries no colour.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
		// Feeding the frame to the preview callback should decode it and close the screen with
		// RESULT_OK, with the decoded text under the Code extra.
		shadowOf(a.mCamera).invokePreviewCallback(frame);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(code, shadowOf(a).getResultIntent().getStringExtra("Code"));
	}
}
