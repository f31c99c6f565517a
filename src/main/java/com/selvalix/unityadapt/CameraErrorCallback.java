/*
 * Receives camera errors and reports the two recognised codes, by name, to the Android log and to
 * CallbackAdapt's debug channel.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;
import android.util.Log;

final class CameraErrorCallback implements Camera.ErrorCallback {

	CameraErrorCallback(CameraNative owner) {

	}

	/**
	 * Only CAMERA_ERROR_UNKNOWN and CAMERA_ERROR_SERVER_DIED are reported. Every other code is
	 * ignored silently.
	 */
	@Override
	public final void onError(int error, Camera camera) {
		String errorMsg = null;
		String header = "Selvalix UVC Camera Error: ";
		switch (error) 
		{
		case Camera.CAMERA_ERROR_UNKNOWN:
			errorMsg = "CAMERA_ERROR_UNKNOWN";
			break;
		case Camera.CAMERA_ERROR_SERVER_DIED:
			errorMsg = "CAMERA_ERROR_SERVER_DIED";
			break;
		default:
			return;
		}

		// Both outputs get the same text: the fixed header followed by the code's name.
		Log.e(CameraNative.TAG, header + errorMsg);
		CallbackAdapt.debug(header + errorMsg);
	}
}
