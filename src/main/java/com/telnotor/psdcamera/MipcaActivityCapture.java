/*
 * QR scanner screen: opens the back camera on the preview surface, tries to decode every preview
 * frame, and on the first readable code closes the camera and returns the text to the caller. The
 * camera is open from surfaceCreated until the first of surfaceDestroyed, onPause or a successful
 * decode. closeCamera can safely run more than once because it does nothing once the field is
 * null.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: 解出文字后以 extra "result" 返回 RESULT_OK
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open() opens the first back-facing camera and returns null when the device has
		// none.
		camera = Camera.open();
		if (camera == null) {// 没有后摄像头
			DataControler.ShowHint(this, getText(R.string.capture_no_camera).toString());
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			DataControler.logfile("capture preview " + e);
		}
		// Rotates only the on-screen preview by 90 degrees for portrait; the frames passed to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// While this callback is set, every preview frame is delivered to onPreviewFrame.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so no frame reaches onPreviewFrame after the camera is
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The size comes from the current preview parameters. An NV21 buffer starts with
		// width*height luminance bytes, so 640x480 gives 307200 Y bytes before the chroma data,
		// and decode reads only those.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		// null means this frame held no readable code; the next frame is tried.
		if (text != null) {
			// Closing before finish stops later frames from decoding again and setting a second
			// result.
			closeCamera();
			Intent it = new Intent();
			it.putExtra("result", text);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	/**
	 * 解一帧预览画面(NV21, 只用亮度), 没有二维码时返回 null
	 */
	public static String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame (left 0, top 0, full width and height), and false means
		// no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
