/*
 * Drives UnityAdaptActivity under Robolectric through the calls a Unity script makes: camera
 * setup, the swap-buffer preview service, dialogs, permissions, key state and crash logging. setUp
 * resets the static state that earlier tests leave behind and builds a fresh activity. tearDown
 * removes the crash handler that the activity installs. The service's threads run for real, so the
 * preview test polls with short sleeps instead of idling a looper. ShadowProcess only records
 * kills, so a test can check one and go on.
 */
package com.selvalix.unityadapt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import com.Selvalix.SaveSheep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdaptActivityTest {
	private ActivityController<UnityAdaptActivity> controller;
	private UnityAdaptActivity activity;
	/**
	 * ShadowProcess records kills by pid, so the tests check against this process's own.
	 */
	private final int pid = Process.myPid();

	@Before
	public void setUp() {
		// Cleared so a test can tell whether its own grant created the helper.
		PermissionGrant.m_SelvalixHelper = null;
		// 2 is a value the checkbox never writes, so any 0 or 1 seen later comes from the test's
		// own clicks.
		NoDeviceDialog.defaultType = 2;
		// setup() runs create through resume, so the crash handler and both dialogs exist before
		// any test body.
		this.controller = Robolectric.buildActivity(UnityAdaptActivity.class).setup();
		this.activity = this.controller.get();
	}

	@After
	public void tearDown() {
		// The crash handler ends the JVM: no stray thread of a later test may reach it.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Runs every pending main-looper message now, so dialogs sent through ActivityHandler are up
	 * before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInstallsCrashHandlerBuildsDialogsAndMenu() {
		// onCreate must install the CrashHandler singleton as the process-wide default handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(this.activity.m_NoDeviceObDialog.getDialog());
		assertNotNull(this.activity.outOfDateDialog);
		assertEquals(35, this.activity.GetSDKVersion());
		// PopupMenu is only a way to get a real Menu to pass in; its anchor can be null here.
		assertTrue(this.activity.onCreateOptionsMenu(new PopupMenu(this.activity, null).getMenu()));
	}

	@Test
	public void resolutionFromNumbersAndFromString() {
		// 1 means the size was accepted.
		assertEquals(1, this.activity.CreateUVCCamera(640, 480));
		assertEquals(1, this.activity.CreateUVCCameraByString("320,240"));
		// A string without a comma gives 0 and leaves the last good size, 320x240, in place, as
		// the next lines check.
		assertEquals(0, this.activity.CreateUVCCameraByString("1280"));
		assertEquals(320, UnityAdaptActivity.UVCWidth);
		assertEquals(240, UnityAdaptActivity.UVCHeight);
		assertTrue(UnityAdaptActivity.IsInitedWidthAndHeight);
	}

	@Test
	public void javaCameraRequeuesEachFrameAndCopiesIt() {
		// 4x2 keeps the buffers tiny: 4*2*3/2 = 12 bytes.
		assertTrue(this.activity.InitUVCCamera(4, 2));
		ShadowCamera camera = shadowOf(ShadowOpenedCamera.last);
		int[] fps = new int[2];
		// The camera API gives the range in thousandths of a frame per second, so this is 20 to 30
		// fps.
		ShadowOpenedCamera.last.getParameters().getPreviewFpsRange(fps);
		assertArrayEquals(new int[] {20000, 30000}, fps);
		// The first queued buffer is the one the next frame fills.
		byte[] frame = camera.getAddedCallbackBuffers().get(0);
		assertEquals(12, frame.length);
		// A marked byte proves that GetUVCData returns this frame's content and not a blank array.
		frame[5] = 7;
		camera.invokePreviewCallback(frame);
		// Handling the frame queues a buffer again, which makes two additions in all.
		assertEquals(2, camera.getAddedCallbackBuffers().size());
		byte[] data = new byte[12];
		// Copies the latest frame into the caller's array.
		this.activity.GetUVCData(data);
		assertArrayEquals(frame, data);

		// A second call and the end of the activity each release the camera held before.
		assertTrue(this.activity.InitUVCCamera(4, 2));
		assertTrue(camera.isReleased());
		// Switches to the new camera's shadow, which ending the activity must release too.
		camera = shadowOf(ShadowOpenedCamera.last);
		this.controller.destroy();
		assertTrue(camera.isReleased());
	}

	@Test
	public void nativePreviewOpensOnceResolutionIsSetSwapsBuffersAndStops() throws Exception {
		// Cleared so the preview thread must wait, and the test can show that no camera opens
		// before a size is set.
		UnityAdaptActivity.IsInitedWidthAndHeight = false;
		this.activity.StartPreview();
		ShadowApplication app = shadowOf(this.activity.getApplication());
		// StartPreview only sends the start intent, and Robolectric records it without creating
		// the service.
		assertEquals(CameraService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// Creating the service by hand runs onCreate, which adds the overlay and starts the
		// preview thread.
		ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
		CameraNative cameraNative = service.get().cameraNative;
		// Gives the preview thread time to open a camera too early, if it wrongly would.
		Thread.sleep(100);
		assertNull(opened(cameraNative));
		// Setting the size releases the preview thread to open the camera.
		this.activity.CreateUVCCamera(4, 2);
		Camera camera = null;
		// Polls up to 500 times at 10 ms, about 5 s in all.
		for (int i = 0; i < 500 && camera == null; i++) {
			Thread.sleep(10);
			camera = opened(cameraNative);
		}
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		// Holds the watchdog off until the stall below.
		CameraNative.lastUpdateTime = Long.MAX_VALUE;
		// A live list: it grows as callbacks queue buffers, which the stall check below relies on.
		List<byte[]> queued = shadow.getAddedCallbackBuffers();
		byte[][] buffers = cameraNative.swapBuffers;
		assertEquals(12, buffers[1].length);
		// Each frame queues the other buffer: 0 in gives 1 queued, then 1 in gives 0 queued.
		shadow.invokePreviewCallback(buffers[0]);
		assertSame(buffers[1], queued.get(queued.size() - 1));
		shadow.invokePreviewCallback(buffers[1]);
		assertSame(buffers[0], queued.get(queued.size() - 1));

		// Read by reflection from the Camera's mErrorCallback field, where the error callback set
		// in open is stored.
		Camera.ErrorCallback errors = ReflectionHelpers.getField(camera, "mErrorCallback");
		errors.onError(100, camera);
		errors.onError(2, camera);
		// Only one of the two errors leaves a line under this tag, and it names SERVER_DIED, the
		// error 100 stands for; error 2 adds none.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(CameraNative.TAG);
		assertEquals(1, logs.size());
		assertEquals("Selvalix UVC Camera Error: CAMERA_ERROR_SERVER_DIED", logs.get(0).msg);

		// A stalled preview makes the watchdog queue a buffer again.
		int before = queued.size();
		// 0 is far in the past, so the watchdog's next check sees a stall and calls
		// RefreshCallBack.
		CameraNative.lastUpdateTime = 0;
		for (int i = 0; i < 500 && queued.size() == before; i++) {
			Thread.sleep(10);
		}
		assertTrue(queued.size() > before);

		// Ending the activity asks for the service to stop. Robolectric only records that, so the
		// test then destroys the service itself.
		this.controller.destroy();
		assertEquals(CameraService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(service.get().running);
		// onDestroy's release reached the camera the preview thread opened.
		assertTrue(shadow.isReleased());
	}

	/**
	 * Takes CameraNative's monitor, so it waits out a running open and never sees a camera whose
	 * preview has not yet started.
	 */
	private static Camera opened(CameraNative cameraNative) {
		synchronized (cameraNative) {
			return cameraNative.camera;
		}
	}

	@Test
	public void noDeviceDialogShowsDeviceAndCancelOrBackEndsProcess() {
		this.activity.ShowNoDevieceDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ShowNoDevieceDialog shows the activity's own NoDeviceDialog, not a fresh one.
		assertSame(this.activity.m_NoDeviceObDialog.getDialog(), dialog);
		assertTrue(dialog.isShowing());
		// defaultType 2 from setUp gives the device layout: picture and text shown, and title,
		// content and checkbox hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_device_image).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_device_text).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.checkBox).getVisibility());

		// The kill is only recorded, so the same dialog stays usable for the key checks that
		// follow.
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(ShadowProcess.wasKilled(this.pid));
		ShadowProcess.clearKilledProcesses();
		// A D-pad key passes through DialogKeyListener untouched and kills nothing.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(ShadowProcess.wasKilled(this.pid));
		// Back is consumed, so dispatchKeyEvent returns true and the process is killed again.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(this.pid));
	}

	@Test
	public void noDeviceDialogFocusSetsAlphaAndConfirmCloses() {
		this.activity.ShowNoDevieceDialog();
		Dialog dialog = this.activity.m_NoDeviceObDialog.getDialog();
		Button confirm = dialog.findViewById(R.id.dialog_confirm);
		Button cancel = dialog.findViewById(R.id.dialog_cancel);
		// Moving focus exercises both listeners: the focused button reads 255, the other 125.
		confirm.requestFocus();
		assertEquals(255, confirm.getBackground().getAlpha());
		cancel.requestFocus();
		assertEquals(125, confirm.getBackground().getAlpha());
		assertEquals(255, cancel.getBackground().getAlpha());
		// The confirm callback dismisses the dialog.
		confirm.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tutorialCheckBoxSetsDefaultTypeAndPlainTypeHidesTutorial() {
		// Type 1 is the tutorial layout, with the checkbox showing.
		Dialog tutorial = new NoDeviceDialog(this.activity, 1, "t", "c").getDialog();
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.custom_tutorial).getVisibility());
		CheckBox box = tutorial.findViewById(R.id.checkBox);
		// Checked writes 0 and cleared writes 1, into the static field that later dialogs read.
		box.setChecked(true);
		assertEquals(0, NoDeviceDialog.defaultType);
		box.setChecked(false);
		assertEquals(1, NoDeviceDialog.defaultType);

		// Type 0 hides the tutorial and checkbox and shows the plain title.
		Dialog plain = new NoDeviceDialog(this.activity, 0, "t", "c").getDialog();
		assertEquals(View.GONE, plain.findViewById(R.id.custom_tutorial).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.checkBox).getVisibility());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.dialog_title).getVisibility());
	}

	@Test
	public void expiredSdkShowsOutOfDateDialogWhoseButtonAndBackEndProcess() {
		// Under this setup requestGrant takes the expired path: the dialog shows and no grant
		// object is kept.
		this.activity.requestGrant();
		// The dialog arrives as a handler message, so the looper must run before the checks.
		idle();
		AlertDialog dialog = this.activity.outOfDateDialog;
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertNull(this.activity.GetGrant());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(this.pid));
		ShadowProcess.clearKilledProcesses();
		// Back on the expired dialog is consumed and also kills.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(this.pid));
	}

	@Test
	public void grantWithCameraGivesUvcSensor() {
		// An already-held permission makes PermissionGrant grant inside its constructor, with no
		// request.
		shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// One registered camera makes getNumberOfCameras return 1, so the sensor type is UVC.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		new PermissionGrant(this.activity, this.activity.m_callbacks);
		idle();
		assertEquals(1, this.activity.GetCurSensorType());
		// With a camera found, onGranted sends nothing and no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noCameraOrDeniedRequestShowsNoDeviceDialog() {
		shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// No CameraInfo is added, so the count is 0 and onGranted posts the no-device message.
		new PermissionGrant(this.activity, this.activity.m_callbacks);
		idle();
		assertEquals(0, this.activity.GetCurSensorType());
		Dialog dialog = this.activity.m_NoDeviceObDialog.getDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		// Cleared again so the test can show that the denied path creates no helper.
		PermissionGrant.m_SelvalixHelper = null;
		shadowOf(this.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		// The permission is now denied, so the constructor requests it, and the test answers that
		// request by hand with a denial.
		PermissionGrant grant = new PermissionGrant(this.activity, this.activity.m_callbacks);
		ShadowActivity.PermissionsRequest request = shadowOf(this.activity).getLastRequestedPermission();
		grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		// The same dialog object shows again after its earlier dismiss.
		assertTrue(dialog.isShowing());
		assertNull(PermissionGrant.m_SelvalixHelper);
	}

	@Test
	public void keysFollowDispatchAndExitSystemEndsProcess() {
		// GetIsKeyCodeDown is static and reads the state that the activity's dispatchKeyEvent
		// records; it is false before any press.
		assertFalse(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_BUTTON_A));
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_DPAD_UP));
		// Key up clears the state that key down set.
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(UnityAdaptActivity.GetIsKeyCodeDown(KeyEvent.KEYCODE_DPAD_UP));
		this.activity.ExitSystem();
		assertTrue(ShadowProcess.wasKilled(this.pid));
	}

	@Test
	public void macAddressIsTwelveHexDigitsOrEmpty() {
		// Accepts exactly 12 uppercase hex digits, or an empty string through the optional group.
		assertTrue(this.activity.GetMacAddress().matches("([0-9A-F]{12})?"));
	}

	@Test
	public void crashWritesDeviceInfoThenStackTraceUnderExternalStorage() throws Exception {
		// Mounted storage gives the handler somewhere under external storage to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The handler's last step is System.exit: refused here so that the test JVM lives on.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only the exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the handler's System.exit into an exception that the test catches.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Calls the installed handler directly instead of crashing a real thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("boom"));
			// Reaching this line means the handler returned without trying to exit.
			fail();
		} catch (SecurityException expected) {
		} finally {
			// Reset in finally, so later tests run with no security manager.
			System.setSecurityManager(null);
		}
		File[] logs = new File(Environment.getExternalStorageDirectory(), "crashlog").listFiles();
		// Expects exactly one crash-*.log under crashlog, with device fields such as MODEL written
		// before the stack trace.
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("crash-.*\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log.contains("\nMODEL="));
		assertTrue(log.indexOf("MODEL=") < log.indexOf("java.lang.IllegalStateException: boom"));
	}
}
