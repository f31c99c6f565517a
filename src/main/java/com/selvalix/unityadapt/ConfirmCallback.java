/*
 * Passed to NoDeviceDialog.setConfirmListener, and a confirm click runs onConfirm.
 */
package com.selvalix.unityadapt;

public interface ConfirmCallback {
	void onConfirm();
}
