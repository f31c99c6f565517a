/*
 * Declares native methods only. Each call throws UnsatisfiedLinkError unless the library has been
 * loaded first.
 */
package com.selvalix.unityadapt;

/**
 * The Java face of libSelvalixNative, which UnityAdaptActivity's static block loads.
 */
public class CallbackAdapt {

	public native void SetResolution(int width, int height);

	public native void SetIsUsingV4L2(boolean isUsingV4L2);

	/**
	 * Returns -1 once the SDK is out of date.
	 */
	public native int checkTime();

	public native void InitPreviewCallBack();

	/**
	 * Returns the index of the swap buffer to queue next, 0 or 1.
	 */
	public static native int DoSwapBuffer();

	/**
	 * Static, so CameraNative can report errors through it without an instance.
	 */
	public static native void debug(String text);
}
