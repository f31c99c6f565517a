/*
 * Gives the camera-start thread a Looper, spins in 1 ms sleeps until a UVC resolution has been
 * set, then starts the service's camera and runs the loop.
 */
package com.selvalix.unityadapt;

import android.os.Looper;

final class PreviewLooperRunnable implements Runnable {
	private CameraService service;

	PreviewLooperRunnable(CameraService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		Looper.prepare();

		// wait until the UVC resolution has been set
		try {
			while (!UnityAdaptActivity.IsInitedWidthAndHeight) {
				Thread.sleep(1L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CameraService.startCamera(this.service);
		Looper.loop();
	}
}
