/*
 * Unlike DialogKeyListener, it calls no listener and kills the process itself.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key on the expired SDK's dialog ends the process and is consumed.
 */
final class OutOfDateKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every other key to normal dialog handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}

		// The first back key down ends the process, before its key up arrives.
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}
}
