/*
 * Routes PermissionGrant's outcome to the activity's handler, so the no-device dialog is posted to
 * the main thread instead of being shown from the caller.
 */
package com.selvalix.unityadapt;

/**
 * Shows the no-device dialog when the camera is denied, or granted with no sensor found.
 */
final class ActivityPermissionCallbacks implements PermissionCallbacks {
	private UnityAdaptActivity activity;

	ActivityPermissionCallbacks(UnityAdaptActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGranted() {
		// 0 matches SensorType.None, the case where the platform reports no camera; a found sensor
		// shows nothing.
		if (this.activity.GetCurSensorType() == 0) {
			UnityAdaptActivity.GetHandler().sendEmptyMessage(CameraAction.ShowNoDeviceDialog.ordinal());
		}
	}

	@Override
	public final void onDenied() {
		UnityAdaptActivity.GetHandler().sendEmptyMessage(CameraAction.ShowNoDeviceDialog.ordinal());
	}
}
