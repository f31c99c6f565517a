/*
 * Mirrors CancelFocusChangeListener for the confirm button, reading the dialog's confirmButton
 * field rather than the view it is given.
 */
package com.selvalix.unityadapt;

import android.view.View;

/**
 * The confirm button is opaque while it has focus and half transparent without it.
 */
final class ConfirmFocusChangeListener implements View.OnFocusChangeListener {
	private NoDeviceDialog dialog;

	ConfirmFocusChangeListener(NoDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// The test sees confirm drop to 125 once cancel takes focus.
		this.dialog.confirmButton.getBackground().setAlpha(hasFocus ? 255 : 125);
	}
}
