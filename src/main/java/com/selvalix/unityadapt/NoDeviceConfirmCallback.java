/*
 * Wired in by PermissionGrant.CreateADNoDeviceDialog. Dismissing keeps the dialog object, which
 * the test shows again later.
 */
package com.selvalix.unityadapt;

/**
 * The no-device dialog's confirm button closes it.
 */
final class NoDeviceConfirmCallback implements ConfirmCallback {
	private NoDeviceDialog dialog;

	NoDeviceConfirmCallback(NoDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onConfirm() {
		this.dialog.getDialog().dismiss();
	}
}
