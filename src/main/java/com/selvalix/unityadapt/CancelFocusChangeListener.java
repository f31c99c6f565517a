/*
 * Uses the dialog's cancelButton field, not the view passed in, so it only makes sense on that
 * button.
 */
package com.selvalix.unityadapt;

import android.view.View;

/**
 * The cancel button is opaque while it has focus and half transparent without it.
 */
final class CancelFocusChangeListener implements View.OnFocusChangeListener {
	private NoDeviceDialog dialog;

	CancelFocusChangeListener(NoDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// 255 is fully opaque and 125 about half.
		this.dialog.cancelButton.getBackground().setAlpha(hasFocus ? 255 : 125);
	}
}
