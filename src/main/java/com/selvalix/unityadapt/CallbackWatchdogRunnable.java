/*
 * Polls while the service runs, asking the camera native layer to refresh its callback whenever no
 * preview frame has stamped lastUpdateTime for over a second.
 */
package com.selvalix.unityadapt;

final class CallbackWatchdogRunnable implements Runnable {
	private CameraService service;

	CallbackWatchdogRunnable(CameraService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		while (this.service.running) {
			try {
				if (System.currentTimeMillis()
						- CameraNative.lastUpdateTime > 1000L) {
					this.service.cameraNative.RefreshCallBack();
				}

				Thread.sleep(1L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
