/*
 * For each result PermissionGrant receives, exactly one of these methods runs.
 */
package com.selvalix.unityadapt;

public interface PermissionCallbacks {
	void onGranted();

	void onDenied();
}
