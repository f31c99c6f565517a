/*
 * Any camera the platform reports counts as UVC, and the count is read anew on each call.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;

public class SelvalixHelper {

	/**
	 * Callers see the ordinal: None must stay 0.
	 */
	public enum SensorType {
		None, UVC
	}

	public SensorType GetSensorType() {
		return Camera.getNumberOfCameras() > 0 ? SensorType.UVC : SensorType.None;
	}
}
