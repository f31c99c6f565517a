/*
 * Logs surface lifecycle events and, once the surface exists, hands its holder to the service's
 * camera as the preview display.
 */
package com.selvalix.unityadapt;

import android.util.Log;
import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	private CameraService service;

	SurfaceCallback(CameraService service) {
		this.service = service;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(CameraService.TAG, "surfaceChanged");
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d(CameraService.TAG, "surfaceCreated");
		CallbackAdapt.debug("surfaceCreated");
		this.service.cameraNative.setPreviewDisplay(holder);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Destruction is only logged here; nothing is detached from the camera.
		Log.d(CameraService.TAG, "surfaceDestroyed");
	}
}
