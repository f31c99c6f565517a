/*
 * Handles each preview frame by taking a buffer index from CallbackAdapt.DoSwapBuffer, stamping
 * the frame time, and queueing the owner's buffer at that index back to the camera.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {

	private CameraNative owner;

	CameraPreviewCallback(CameraNative owner) {
		this.owner = owner;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		try {
			int bufferIndex = CallbackAdapt.DoSwapBuffer();
			if (this.owner.swapBuffers[bufferIndex] == null) {
				CallbackAdapt.debug("mPreBuffers:" + bufferIndex + "is null!!!");
			}
			// The watchdog compares this stamp with the clock and refreshes the callback after one
			// second without frames.
			CameraNative.lastUpdateTime = System.currentTimeMillis();
			this.owner.camera.addCallbackBuffer(this.owner.swapBuffers[bufferIndex]);
		} catch (Exception ex) {
			String errorMsg = "onPreviewFrame:" + ex.getMessage();
			Log.e(CameraNative.TAG, errorMsg);
			CallbackAdapt.debug(errorMsg);
			ex.printStackTrace();
		}
	}
}
