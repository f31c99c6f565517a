/*
 * Wraps Robolectric's own open and records the camera in a static field, which each later open
 * overwrites.
 */
package com.selvalix.unityadapt;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, keeping the last one opened so that tests reach the activity's own camera.
 * Set for every test in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowOpenedCamera extends ShadowCamera {
	/**
	 * Never reset between tests, so each test reads it right after its own open.
	 */
	static Camera last;

	@Implementation
	protected static Camera open() {
		last = ShadowCamera.open();
		return last;
	}
}
