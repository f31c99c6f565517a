/*
 * onCreate adds the overlay and starts a preview thread. On that thread, startCamera opens the
 * camera and then starts a watchdog thread. onDestroy clears running first, removes the overlay,
 * and then releases the camera, which also quits the preview thread's looper.
 */
package com.selvalix.unityadapt;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * Runs the native preview. A 1x1 overlay gives the camera a surface, and the preview thread opens
 * the camera once UnityAdaptActivity knows the UVC resolution.
 */
public class CameraService extends Service {
	static final String TAG = "CameraService";
	CameraNative cameraNative = new CameraNative();
	/**
	 * volatile, so a write on the main thread is seen at once by the service's other threads.
	 */
	volatile boolean running;
	private SurfaceView overlay;

	@Override
	public void onCreate() {
		super.onCreate();
		this.running = true;
		this.overlay = new SurfaceView(this);
		this.overlay.getHolder().addCallback(new SurfaceCallback(this));
		// Android O replaced TYPE_SYSTEM_ALERT with TYPE_APPLICATION_OVERLAY, and apps there must
		// use the new type.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// 1x1 and not focusable, so the surface is invisible in practice and keys still reach the
		// activity.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(this.overlay, params);
		new Thread(new PreviewLooperRunnable(this)).start();
	}

	/**
	 * Runs on the preview thread.
	 */
	static void startCamera(CameraService service) {
		// Reads the static size, so it must run after UnityAdaptActivity has set UVCWidth and
		// UVCHeight. The test waits for exactly that.
		service.cameraNative.open(UnityAdaptActivity.UVCWidth, UnityAdaptActivity.UVCHeight);
		new Thread(new CallbackWatchdogRunnable(service)).start();
	}

	@Override
	public void onDestroy() {
		this.running = false;
		((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(this.overlay);
		this.cameraNative.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
