/*
 * A preview callback that ignores each frame's content and only hands the buffer straight back to
 * the camera.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;

/**
 * Re-queues each frame's buffer, because without addCallbackBuffer no more frames arrive.
 */
final class ActivityPreviewCallback implements Camera.PreviewCallback {

	/**
	 * The activity argument is not kept.
	 */
	ActivityPreviewCallback(UnityAdaptActivity activity) {

	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		camera.addCallbackBuffer(data);
	}
}
