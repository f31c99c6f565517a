/*
 * Works with CancelFocusChangeListener: hover moves focus, and the focus change then sets the
 * alpha, so a pointer over the button highlights it.
 */
package com.selvalix.unityadapt;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hovering over the cancel button gives it focus. Returning false leaves the hover event to other
 * handlers.
 */
final class CancelHoverFocusListener implements View.OnHoverListener {
	private NoDeviceDialog dialog;

	CancelHoverFocusListener(NoDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onHover(View view, MotionEvent event) {
		// Focus is requested on every hover event, exit included.
		this.dialog.cancelButton.requestFocus();
		return false;
	}
}
