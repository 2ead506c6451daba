// Stand-in for the QR scanner screen of the zxing Android sample (com.zxing.activity.CaptureActivity), decoding with com.google.zxing:core.
package com.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview; every preview frame (NV21) is decoded as a QR code. The first code found opens
 * ManualDdnsIPActivity with "uid_result" = the UID it holds and this screen's "addNVRType", then this
 * screen finishes.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera = null;
	private SurfaceHolder holder = null;
	private boolean hasSurface = false;
	private boolean isDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		root.addView(preview);
		TextView hint = new TextView(this);
		hint.setText(R.string.widget_qr_scan_hint);
		hint.setTextColor(Color.WHITE);
		hint.setBackgroundColor(0x80000000);
		hint.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		hint.setPadding(pad, pad, pad, pad);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			failAndFinish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		if (camera != null || isDone) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				failAndFinish();
				return;
			}
			// Every frame is delivered here, whereas the zxing sample asks for one frame at a time
			// with a one-shot callback and requests the next only after a decode fails.
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			failAndFinish();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			failAndFinish();
		}
	}

	private void failAndFinish() {
		Toast.makeText(this, R.string.widget_camera_fail, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Decoding runs right in the preview callback, on the thread that opened the camera, here the
	 * main thread; the zxing sample hands frames to a separate decode thread.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		handleFrame(data, size.width, size.height);
	}

	/** Decodes one NV21 frame; on a QR code hands its text on and finishes. Returns true once handed on. */
	public boolean handleFrame(byte[] nv21, int width, int height) {
		if (isDone) {
			return true;
		}
		String text = decode(nv21, width, height);
		if (text == null) {
			return false;
		}
		isDone = true;
		Intent intent = new Intent(this, ManualDdnsIPActivity.class);
		// Only a 20/24-character UID is handed on; any other code leaves "uid_result" out.
		text = text.trim();
		intent.putExtra("uid_result", text.matches("[a-zA-Z0-9]{20}|[a-zA-Z0-9]{24}") ? text : null);
		intent.putExtra("addNVRType", getIntent().getSerializableExtra("addNVRType"));
		startActivity(intent);
		finish();
		return true;
	}

	/** Text of the QR code in the frame (its luminance plane), or null. */
	public static String decode(byte[] nv21, int width, int height) {
		if (nv21 == null || nv21.length < width * height) {
			return null;
		}
		try {
			// The whole preview frame is decoded, unlike the zxing sample, which crops the
			// luminance source to the on-screen framing rectangle first.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
