/*
 * Writes a static field, so the choice holds for the rest of the process and not just this dialog.
 */
package com.selvalix.unityadapt;

import android.widget.CompoundButton;

/**
 * Checking "不再提示" makes later dialogs skip the tutorial: type 0 instead of 1.
 */
final class TutorialCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The dialog argument is not kept.
	 */
	TutorialCheckedChangeListener(NoDeviceDialog dialog) {

	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		NoDeviceDialog.defaultType = isChecked ? 0 : 1;
	}
}
