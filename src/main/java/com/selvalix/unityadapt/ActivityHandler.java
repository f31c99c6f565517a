/*
 * Turns CameraAction message codes into calls on the activity. Senders put the enum's ordinal in
 * the message's what field, so sendEmptyMessage with ordinal() is the only form this handler
 * understands.
 */
package com.selvalix.unityadapt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the activity's dialogs on the main thread, whichever thread asks.
 */
final class ActivityHandler extends Handler {
	private UnityAdaptActivity activity;

	ActivityHandler(UnityAdaptActivity activity) {
		// Binding to the main looper makes handleMessage run on the UI thread, even when the
		// message was sent from a permission callback or another thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A code that matches neither ordinal is ignored.
		if (msg.what == CameraAction.ShowOutOfDateDialog.ordinal()) {
			this.activity.outOfDateDialog.show();
		} else if (msg.what == CameraAction.ShowNoDeviceDialog.ordinal()) {
			this.activity.ShowNoDevieceDialog();
		}
	}
}
