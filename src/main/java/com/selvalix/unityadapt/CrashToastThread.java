/*
 * Shows a short crash toast from a background thread and appends CrashHandler.crashInfo when it is
 * set; Looper.prepare lets Toast run on this thread, and Looper.loop keeps the thread alive so the
 * toast can display.
 */
package com.selvalix.unityadapt;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {

	private CrashHandler crashHandler;

	CrashToastThread(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	@Override
	public final void run() {
		Looper.prepare();

		if (CrashHandler.crashInfo.isEmpty()) {
			Toast.makeText(
					this.crashHandler.context,
					"UnityAdapt handleException 很抱歉,程序出现异常,即将退出.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this.crashHandler.context,
					"UnityAdapt handleException 很抱歉,程序出现异常,即将退出. Ex:"
							+ CrashHandler.crashInfo, Toast.LENGTH_SHORT)
					.show();
		}

		Looper.loop();
	}
}
