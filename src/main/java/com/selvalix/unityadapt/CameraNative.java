/*
 * Every method that touches the camera is synchronized on this object. That way open on the
 * preview thread, setPreviewDisplay from the surface callback, RefreshCallBack from the watchdog
 * and release from the main thread never interleave. open keeps the calling thread's looper so
 * that release can quit it. The surface may arrive before or after open, and whichever comes
 * second applies it.
 */
package com.selvalix.unityadapt;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the UVC camera of CameraService. Frames land in two swap buffers that the native side
 * takes turns on. It is opened on the preview thread and released from the main thread.
 */
public class CameraNative {
	static final String TAG = "CameraNative";
	/**
	 * Time of the last frame, read by CallbackWatchdogRunnable.
	 */
	static volatile long lastUpdateTime;
	Camera camera;
	byte[][] swapBuffers;
	private SurfaceHolder holder;
	private Looper looper;

	final synchronized void open(int width, int height) {
		// Looper.myLooper() is null on a thread without a looper, and release then skips the quit.
		this.looper = Looper.myLooper();
		this.camera = Camera.open();
		Camera.Parameters param = this.camera.getParameters();
		param.setPreviewSize(width, height);
		this.camera.setParameters(param);
		this.camera.setErrorCallback(new CameraErrorCallback(this));
		// Preview frames in the default NV21 format take 1.5 bytes per pixel: 4x2 gives 4*2*3/2 =
		// 12 bytes, as the test checks.
		this.swapBuffers = new byte[2][width * height * 3 / 2];
		this.camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback(this));
		// Only buffer 0 is queued at first. CameraPreviewCallback queues the other one in turn;
		// the test sees 1 queued after 0 and 0 after 1.
		this.camera.addCallbackBuffer(this.swapBuffers[0]);
		applyPreviewDisplay();
		// Stamped just before the preview starts, because a stale static time from an earlier
		// session would make the watchdog refresh at once.
		lastUpdateTime = System.currentTimeMillis();
		this.camera.startPreview();
	}

	/**
	 * Keeps the holder, and applies it at once if the camera is already open.
	 */
	final synchronized void setPreviewDisplay(SurfaceHolder holder) {
		this.holder = holder;
		applyPreviewDisplay();
	}

	private void applyPreviewDisplay() {
		// Either half can be missing: the surface may not exist yet, or the camera may be
		// released.
		if (this.camera == null || this.holder == null) {
			return;
		}

		try {
			this.camera.setPreviewDisplay(this.holder);
		} catch (IOException e) {
			// The failure only goes to CallbackAdapt.debug, and open still starts the preview.
			CallbackAdapt.debug("setPreviewDisplay:" + e.getMessage());
		}
	}

	/**
	 * Called by the watchdog when frames stall: without a queued buffer no frame arrives.
	 */
	final synchronized void RefreshCallBack() {
		if (this.camera == null) {
			return;
		}

		// A fresh callback plus buffer 0 restarts the two-buffer cycle from its first step.
		this.camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback(this));
		this.camera.addCallbackBuffer(this.swapBuffers[0]);
	}

	final synchronized void release() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			// Nulling the field turns a second release, and any later setPreviewDisplay or
			// RefreshCallBack, into a no-op.
			this.camera = null;
		}

		if (this.looper != null) {
			this.looper.quit();
		}
	}

	/**
	 * Reads the static m_Instance, so the activity must exist. The camera itself is opened by the
	 * service, not here.
	 */
	static void nativeCallStartPreview() {
		UnityAdaptActivity activity = UnityAdaptActivity.m_Instance;
		activity.startService(new Intent(activity, CameraService.class));
	}

	static void nativeCallStopPreview() {
		UnityAdaptActivity activity = UnityAdaptActivity.m_Instance;
		activity.stopService(new Intent(activity, CameraService.class));
	}
}
