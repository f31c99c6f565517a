/*
 * Moves keyboard focus to the dialog's confirm button whenever the view it is attached to is
 * hovered; returning false leaves the hover event unconsumed.
 */
package com.selvalix.unityadapt;

import android.view.MotionEvent;
import android.view.View;

final class HoverFocusListener implements View.OnHoverListener
{
    private NoDeviceDialog dialog;

    HoverFocusListener(NoDeviceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        this.dialog.confirmButton.requestFocus();
        return false;
    }
}
