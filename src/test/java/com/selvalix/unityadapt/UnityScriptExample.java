/*
 * Runs under Robolectric like the tests but checks nothing: each step prints a call and what came
 * back. It sets the size, runs the Java camera and reads one frame, starts the native preview, and
 * then goes through the sensor check, dialogs, grant, key state and MAC address before stopping.
 * Because it asserts nothing, a wrong value shows only in the printout.
 */
package com.selvalix.unityadapt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start example, not a test: it plays the Unity script's part, calling the activity's public
 * methods in the order a game does and printing what each returns. Run it with
 * mvn -q test -Dtest=UnityScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

	/**
	 * One line per call, in the form call -> result.
	 */
	private static void print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	@Test
	public void run() throws Exception {
		UnityAdaptActivity activity = Robolectric.buildActivity(UnityAdaptActivity.class).setup().get();
		print("GetSDKVersion()", activity.GetSDKVersion());
		print("CreateUVCCamera(640, 480)", activity.CreateUVCCamera(640, 480));
		print("CreateUVCCameraByString(\"320,240\")", activity.CreateUVCCameraByString("320,240"));
		// A single number gives 0 and keeps the 320x240 size set just before.
		print("CreateUVCCameraByString(\"320\")", activity.CreateUVCCameraByString("320"));
		print("InitUVCCamera(320, 240)", activity.InitUVCCamera(320, 240));
		// 320*240*3/2 = 115200 bytes, one full frame at 1.5 bytes per pixel.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		activity.GetUVCData(frame);
		print("GetUVCData(byte[" + frame.length + "])", "copied");

		activity.StartPreview();
		// Android would start the service that StartPreview asked for; Robolectric only records it.
		ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
		// A fixed wait, unlike the test's polling, so a slow machine may print false here.
		Thread.sleep(200);
		// open sets swapBuffers, so a non-null value means the camera opened.
		print("StartPreview(): camera opened", service.get().cameraNative.swapBuffers != null);

		print("GetCurSensorType()", activity.GetCurSensorType());
		activity.ShowNoDevieceDialog();
		print("ShowNoDevieceDialog(): shown", activity.m_NoDeviceObDialog.getDialog().isShowing());
		activity.requestGrant();
		// Runs the pending handler messages so that the out-of-date dialog can show.
		shadowOf(Looper.getMainLooper()).idle();
		print("requestGrant(): out-of-date dialog shown", activity.outOfDateDialog.isShowing());
		print("GetGrant()", activity.GetGrant());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		print("GetIsKeyCodeDown(KEYCODE_DPAD_CENTER)", UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_DPAD_CENTER));
		print("GetMacAddress()", activity.GetMacAddress());

		// Robolectric only records the stop request. Destroying the service runs onDestroy, which
		// clears running and releases the camera.
		activity.StopPreview();
		service.destroy();
		print("StopPreview(): service running", service.get().running);
	}
}
