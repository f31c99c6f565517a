/*
 * Reordering these constants changes the codes ActivityHandler compares against.
 */
package com.selvalix.unityadapt;

/**
 * Message codes of ActivityHandler, sent as ordinals.
 */
public enum CameraAction {
	ShowOutOfDateDialog, ShowNoDeviceDialog
}
