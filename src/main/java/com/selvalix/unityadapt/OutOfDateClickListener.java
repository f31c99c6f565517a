/*
 * Ignores which button was pressed: any click kills this process by its own pid, so nothing after
 * it runs.
 */
package com.selvalix.unityadapt;

import android.content.DialogInterface;

/**
 * The expired SDK's dialog button ends the process.
 */
final class OutOfDateClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
