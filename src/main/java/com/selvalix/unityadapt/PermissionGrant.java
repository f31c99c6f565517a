/*
 * The constructor either grants at once, below Android M or when the permission is already held,
 * or starts a request. In that case the activity must forward the answer to
 * onRequestPermissionsResult. Both static factories build the no-device prompt; the custom one
 * uses MacAddressHelper as its cancel listener, and the test shows its cancel ends the process.
 */
package com.selvalix.unityadapt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the camera permission. Granting sets m_SelvalixHelper before onGranted runs.
 */
public class PermissionGrant {
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Public and static, so it outlives this object. A denial never sets it.
	 */
	public static SelvalixHelper m_SelvalixHelper;
	private PermissionCallbacks callbacks;

	public PermissionGrant(Activity activity, PermissionCallbacks callbacks) {
		this.callbacks = callbacks;
		// Runtime permissions exist only from Android M (API 23); below that, the install-time
		// grant is enough.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			grant();
		} else {
			activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Answers to other requests are left alone.
		if (requestCode != REQUEST_CAMERA) {
			return;
		}

		// Android gives empty arrays when a request is interrupted, so the length check treats
		// that as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			grant();
		} else {
			this.callbacks.onDenied();
		}
	}

	private void grant() {
		m_SelvalixHelper = new SelvalixHelper();
		this.callbacks.onGranted();
	}

	public static AlertDialog CreateNoDeviceDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("未检测到设备");
		builder.setTitle("提示");
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton("确定", null);
		return builder.create();
	}

	public static NoDeviceDialog CreateADNoDeviceDialog(Activity activity) {
		// defaultType is read at this call, so a later checkbox change does not alter this dialog.
		NoDeviceDialog dialog = new NoDeviceDialog(activity, NoDeviceDialog.defaultType, "提示", "未检测到设备");
		dialog.setCancelListener(new MacAddressHelper());
		dialog.setConfirmListener(new NoDeviceConfirmCallback(dialog));
		return dialog;
	}
}
