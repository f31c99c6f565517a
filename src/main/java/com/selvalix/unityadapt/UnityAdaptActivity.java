/*
 * Extends the Unity native activity and exposes public methods for camera setup, dialogs, key
 * state and system actions. A resolution arrives through CreateUVCCamera or
 * CreateUVCCameraByString, which set IsInitedWidthAndHeight for the thread waiting to start the
 * camera. InitUVCCamera instead opens an Android Camera that fills uvcBuffer, which GetUVCData
 * copies out. onCreate installs the crash handler, publishes m_Instance so GetHandler can be
 * reached statically, and builds the dialogs once. dispatchKeyEvent records pressed keys in a
 * static map that GetIsKeyCodeDown reads.
 */
package com.selvalix.unityadapt;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;

import com.Selvalix.SaveSheep.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;

public class UnityAdaptActivity extends UnityPlayerNativeActivity {

	private AlertDialog noDeviceDialog;
	AlertDialog outOfDateDialog;
	public NoDeviceDialog m_NoDeviceObDialog;

	private PermissionGrant grant;
	private CallbackAdapt mCallback = new CallbackAdapt();
	/**
	 * Maps each key code to its pressed state; codes never seen read as false.
	 */
	private static SparseArray<Boolean> keyDownMap = new SparseArray<Boolean>();
	public static Object mLock = new Object();
	/**
	 * Set in onCreate; GetHandler dereferences it, so onCreate must run first.
	 */
	public static UnityAdaptActivity m_Instance = null;

	private Handler handler = new ActivityHandler(this);

	static {
		// Loads the native library when the class loads; a failure is only logged as a warning.
		try {
			System.loadLibrary("SelvalixNative");
		} catch (UnsatisfiedLinkError e) {
			Log.w("selvalixAndroid",
					"Native code library failed to load selvalixAndroid.\n" + e);
		}
	}

	public int SDKVersion = 0;
	/**
	 * Preview buffer kept across InitUVCCamera calls and enlarged only when a larger resolution
	 * needs more space.
	 */
	private static byte[] uvcBuffer = null;

	public static int UVCWidth;
	public static int UVCHeight;
	/**
	 * Volatile so that the thread polling it sees the write made from the thread that calls
	 * CreateUVCCamera.
	 */
	public static volatile boolean IsInitedWidthAndHeight = false;

	public static SurfaceTexture gSurfaceTexture;
	/** The camera InitUVCCamera opened, released before it opens another and at destroy. */
	private Camera uvcCamera;
	public PermissionCallbacks m_callbacks = new ActivityPermissionCallbacks(
			this);
	private Camera.PreviewCallback previewCallback = new ActivityPreviewCallback(this);

	/**
	 * Stores the resolution in the statics and in CallbackAdapt, releases the waiting start
	 * thread, then sets the V4L2 flag from a resource; it always returns 1.
	 */
	public int CreateUVCCamera(int width, int height) {
		Log.d("UnityAdaptAndroid", "CreateUVCCamera Start");
		Log.d("UnityAdaptAndroid", "int width = " + width + "; int height = "
				+ height);

		UVCWidth = width;
		UVCHeight = height;
		mCallback.SetResolution(width, height);
		IsInitedWidthAndHeight = true;

		boolean isUsingV4l2 = false;
		try {
			// A missing or unreadable resource throws, which leaves the flag false.
			isUsingV4l2 = getString(R.bool.IsUsingV4L2).matches("true");
			mCallback.SetResolution(width, height);
		} catch (Exception e) {
			isUsingV4l2 = false;
		}

		mCallback.SetIsUsingV4L2(isUsingV4l2);

		Log.d("UnityAdaptAndroid", "CreateUVCCamera End");
		return 1;
	}

	public int CreateUVCCameraByString(String str) {
		Log.d("UnityAdaptAndroid", "CreateUVCCamera Start");

		Log.d("UnityAdaptAndroid", str);
		// "640,480" splits into two parts, giving 640 by 480; any other part count returns 0
		// without touching the resolution.
		String[] strings = str.split(",");
		if (strings.length != 2) {
			Log.d("UnityAdaptAndroid", "Setting Resolution failed!!!");
			return 0;
		}

		UVCWidth = Integer.parseInt(strings[0]);
		UVCHeight = Integer.parseInt(strings[1]);
		mCallback.SetResolution(UVCWidth, UVCHeight);
		IsInitedWidthAndHeight = true;
		Log.d("UnityAdaptAndroid", "CreateUVCCamera End");
		return 1;
	}

	public boolean InitUVCCamera(int width, int height) {
		boolean retVal = true;
		Log.d("UnityAdaptAndroid", "InitUVCCamera Begin");

		releaseUvcCamera();
		Camera camera = Camera.open();
		uvcCamera = camera;
		// Camera.open returns null when there is no back-facing camera, which makes this method
		// return false.
		if (null == camera) {
			retVal = false;
		} else {
			Camera.Parameters param = camera.getParameters();

			// The range is in thousandths of a frame per second, so 20000 to 30000 means 20 to 30
			// fps.
			param.setPreviewFpsRange(20000, 30000); // 设置预览帧率

			param.setPreviewSize(width, height); // 设置预览分辨率
			camera.setParameters(param);

			if (gSurfaceTexture == null) {
				// One SurfaceTexture, created with texture name 1, is reused across calls as the
				// preview target.
				gSurfaceTexture = new SurfaceTexture(1);
			}

			try {
				camera.setPreviewTexture(gSurfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The buffer holds one and a half bytes per pixel, so 640 by 480 needs 640*480*3/2 =
			// 460800 bytes.
			if (uvcBuffer == null || uvcBuffer.length < width * height * 3 / 2) {
				uvcBuffer = new byte[width * height * 3 / 2];
			}

			camera.addCallbackBuffer(uvcBuffer);
			camera.setPreviewCallbackWithBuffer(this.previewCallback);
			camera.startPreview();
			Log.d("UnityAdaptAndroid", "InitUVCCamera End");
		}

		return retVal;
	}

	/**
	 * Copies all of uvcBuffer into data, which must be at least as long, and logs a line for each
	 * non-zero byte before and after the copy; nothing happens before the buffer exists.
	 */
	public void GetUVCData(byte[] data) {
		if (uvcBuffer == null) {
			return;
		}

		for (int i = 0; i < uvcBuffer.length; i++) {
			if (uvcBuffer[i] != 0) {
				Log.d("UnityAdaptAndroid", "GetUVCData has data");
			}
		}

		System.arraycopy(uvcBuffer, 0, data, 0, uvcBuffer.length);
		Log.d("UnityAdaptAndroid", "GetUVCData Copy");

		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				Log.d("UnityAdaptAndroid", "After GetUVCData has data");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The crash handler is installed before anything else so that failures during setup are
		// caught.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		m_Instance = this;
		super.onCreate(savedInstanceState);
		if (noDeviceDialog == null) {
			noDeviceDialog = PermissionGrant.CreateNoDeviceDialog(this);
		}

		try {
			if (m_NoDeviceObDialog == null) {
				m_NoDeviceObDialog = PermissionGrant.CreateADNoDeviceDialog(this);
			}
		} catch (Exception e) {
		}

		if (outOfDateDialog == null) {
			outOfDateDialog = CreateOutOfDataDialog(this);
		}

		try {
			// Build.VERSION.SDK is the API level as a string; a bad value leaves SDKVersion at 0.
			SDKVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("NumberFormatException", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.permission, menu);
		return true;
	}

	public void ShowNoDevieceDialog() {
		boolean isADDialog = false;
		try {
			isADDialog = getString(R.bool.IsADNoDeviceDlg).matches("true");
		} catch (Exception e) {
			isADDialog = false;
		}

		// The custom dialog is used only when the IsADNoDeviceDlg resource reads true and the
		// dialog was built; otherwise the plain AlertDialog shows.
		if (isADDialog && m_NoDeviceObDialog != null && m_NoDeviceObDialog.getDialog() != null) {
			m_NoDeviceObDialog.getDialog().show();
		} else {
			noDeviceDialog.show();
		}
	}

	public static AlertDialog CreateOutOfDataDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("SDK已经过期");
		builder.setTitle("提示");
		builder.setOnKeyListener(new OutOfDateKeyListener());
		builder.setPositiveButton("确定", new OutOfDateClickListener());
		return builder.create();
	}

	public void requestGrant() {
		Log.d("UnityAdaptAndroid", "Do requestGrant");
		// checkTime returning -1 marks the library as out of date; then a message is posted to
		// show the out-of-date dialog instead of requesting permissions.
		if (!(mCallback.checkTime() != -1)) {
			Log.d("UnityAdaptAndroid", "lib out of date.");
			Message m = new Message();
			m.what = CameraAction.ShowOutOfDateDialog.ordinal();
			GetHandler().sendMessage(m);
		} else {
			grant = new PermissionGrant(this, m_callbacks);
		}
	}

	public int GetSDKVersion() {
		return SDKVersion;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are dropped until requestGrant has created the grant.
		if (grant != null) {
			grant.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public PermissionGrant GetGrant() {
		return grant;
	}

	public static Handler GetHandler() {
		return m_Instance.handler;
	}

	public static boolean GetIsKeyCodeDown(int keycode) {
		return keyDownMap.get(keycode, false);
	}

	public int GetCurSensorType() {
		Log.d("UnityAdaptAndroid", "GetCurSensorType");
		// Returns 0 when no helper exists, otherwise the ordinal of the sensor type.
		if (PermissionGrant.m_SelvalixHelper == null) {
			return 0;
		}

		return PermissionGrant.m_SelvalixHelper.GetSensorType().ordinal();
	}
	
	public void VirualBackKeyClick() {
		Log.d("UnityAdaptAndroid", "Do VirualBackKeyClick");
		Runtime runtime = Runtime.getRuntime();
		try {
			// Injects a back key through a shell command, waits for it, then closes its streams.
			Process process = runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
			process.waitFor();
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void ExitSystem() {
		Log.d("UnityAdaptAndroid", "ExitSystem");
		android.os.Process.killProcess(android.os.Process.myPid()) ;   //获取PID  
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("UnityAdaptAndroid", "dispatchKeyEvent");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyDownMap.put(event.getKeyCode(), true);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyDownMap.put(event.getKeyCode(), false);

		}
		return super.dispatchKeyEvent(event);
	}

	public String GetMacAddress() {
		return MacAddressHelper.getMacAddress();
	}
	

	public void StopPreview() {
		CameraNative.nativeCallStopPreview();
	}
	
	public void StartPreview() {
		mCallback.InitPreviewCallBack();
		CameraNative.nativeCallStartPreview();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops the native preview and frees the camera before the activity is torn down.
		StopPreview();
		releaseUvcCamera();
		super.onDestroy();
	}

	private void releaseUvcCamera() {
		if (uvcCamera != null) {
			uvcCamera.release();
			uvcCamera = null;
		}
	}
}
