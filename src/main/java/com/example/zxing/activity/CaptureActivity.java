/*
 * Opens the camera once the preview surface exists and feeds each preview frame to a ZXing QR
 * reader. It returns the first decoded text to the caller. The camera field is set in
 * surfaceCreated and released and nulled in surfaceDestroyed, so it lives only as long as the
 * surface.
 */
package com.example.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.example.activity.ActivitySupport;
import com.example.qzqcapp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：在摄像头预览里找二维码，读到后把文字放在 "result" 里返回（RESULT_OK）；返回键取消。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends ActivitySupport implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or setting up the camera throws, or open returns null so a later call
			// throws, the catch shows a toast and ends the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			DisplayToast("无法打开摄像头");
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are read as planar YUV whose first width×height bytes are luminance, which
		// PlanarYUVLuminanceSource uses; for 640×480 that is the first 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The crop covers the whole frame from (0, 0) and is not mirrored.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false))));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			// The result is set before finish, so the caller's onActivityResult receives the text.
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有读到二维码，等下一帧
		}
	}
}
