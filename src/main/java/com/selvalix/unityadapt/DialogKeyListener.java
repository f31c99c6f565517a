/*
 * Key handling for NoDeviceDialog, which sends back to the cancelListener set through
 * setCancelListener.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key acts as the cancel button and is consumed. Other keys go on as usual.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	private NoDeviceDialog dialog;

	DialogKeyListener(NoDeviceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		// Only back is handled, so D-pad keys still move focus between the buttons.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		// With no cancel listener, back is still consumed and does nothing. There is no action
		// check, so this runs on key down and again on key up.
		if (this.dialog.cancelListener != null) {
			this.dialog.cancelListener.exitSystem();
		}
		return true;
	}
}
