/*
 * Scans a code from the live camera preview and hands its text back to the caller. onResume opens
 * the camera, attaches the frame callback and adds a fresh SurfaceView to cameraPreview; the
 * preview starts only once that surface exists. Each frame goes through the shared
 * MultiFormatReader with the UTF-8 hint set in onCreate. The first frame that decodes sets the
 * result and finishes. onPause releases the camera and drops the view, so every resume starts from
 * scratch.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads a code from the camera preview and returns its text as the "Code" extra.
 * The back button and zbar_fanhui finish with no result.
 */
public class CameraActivity extends Activity {
	Camera mCamera;
	private Button zbar_fanhui;
	private FrameLayout cameraPreview;
	private TextView scanText;
	/**
	 * Built once and reused for every frame; decodeWithState keeps the hints given in onCreate
	 * rather than resetting them.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	/** Decodes each preview frame; its first bytes are the luminance (Y) plane. */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Crops nothing: the whole preview, from (0, 0) at full width and height and
			// unmirrored, is scanned, with the size read from the camera's current parameters on
			// each frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			try {
				// Only NotFoundException can come from here, so a frame without a code falls into
				// the empty catch and scanning goes on with the next frame.
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				scanText.setText(result.getText());
				setResult(RESULT_OK, new Intent().putExtra("Code", result.getText()));
				finish();
			} catch (NotFoundException e) {
				// 这一帧没有可识别的码，等下一帧
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.zbar_capture);
		zbar_fanhui = (Button) findViewById(R.id.zbar_fanhui);
		cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
		scanText = (TextView) findViewById(R.id.scanText);
		// 菜品单位是中文，按UTF-8解码
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		zbar_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on the main thread, so the preview callback, and the setText in it, run there
		// too.
		mCamera = Camera.open();
		mCamera.setPreviewCallback(previewCallback);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		cameraPreview.addView(surfaceView);
	}

	@Override
	protected void onPause() {
		// Releasing here rather than only in onDestroy frees the camera while the screen is
		// hidden; removing the view lets onResume add a new surface without stacking them.
		releaseCamera();
		cameraPreview.removeAllViews();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		// The null check makes a second call do nothing, as when onDestroy follows onPause with
		// the camera already released.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
