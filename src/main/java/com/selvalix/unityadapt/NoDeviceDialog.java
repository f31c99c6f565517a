/*
 * Builds a custom dialog from the obdialog layout in one of three layouts chosen by type, and
 * routes its two buttons to callbacks the caller supplies. The constructor does all view lookup
 * and setup inside one try block. If any step throws, the error is logged and fields assigned
 * after that step stay null, so getDialog can return null. Confirm calls
 * ConfirmCallback.onConfirm, while cancel calls MacAddressHelper.exitSystem, which kills the
 * process.
 */
package com.selvalix.unityadapt;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Selvalix.SaveSheep.R;

public final class NoDeviceDialog implements View.OnClickListener {

	/**
	 * Holds 2, the type that the constructor's switch treats as the no-device layout.
	 */
	public static int defaultType = 2;
	MacAddressHelper cancelListener;
	private int type;
	private Activity activity;
	private String title;
	private String content;
	private LinearLayout customTutorial;
	private CheckBox checkBox;
	private TextView titleView;
	private TextView contentView;
	private LinearLayout buttonLayout;
	Button confirmButton;
	Button cancelButton;
	private Dialog dialog;

	private ConfirmCallback confirmListener;

	public NoDeviceDialog(Activity activity, int type, String title,
			String content) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.type = type;

		try {
			View v = LayoutInflater.from(this.activity).inflate(
					R.layout.obdialog, null);
			if (v == null) {
				Log.e("createDialog",
						"inflater.inflate(R.layout.obdialog, null) return null");
			}

			// If the title view is missing, the code only logs it here; the setText below then
			// throws and the outer catch ends setup.
			this.titleView = v.findViewById(R.id.dialog_title);
			this.contentView = v.findViewById(R.id.dialog_content);
			if (titleView == null) {
				Log.e("createDialog", "mTitle is null");
				if (v.findViewById(R.id.dialog_title) == null) {
					Log.e("createDialog",
							"v.findViewById(R.id.dialog_title) == null");
				}
			}

			this.titleView.setText(title);
			this.contentView.setText(content);

			this.buttonLayout = v.findViewById(R.id.button_layout);
			this.confirmButton = v.findViewById(R.id.dialog_confirm);
			this.cancelButton = v.findViewById(R.id.dialog_cancel);
			
			// Hovering the confirm button gives it focus through HoverFocusListener.
			HoverFocusListener confirmHoverListener = new HoverFocusListener(this);
			confirmButton.setOnHoverListener(confirmHoverListener);
			
			CancelHoverFocusListener cancelHoverListener = new CancelHoverFocusListener(this);
			cancelButton.setOnHoverListener(cancelHoverListener);

			// An alpha of 125 out of 255 draws both button backgrounds at roughly half opacity.
			this.cancelButton.getBackground().setAlpha(125);
			this.confirmButton.getBackground().setAlpha(125);

			// The buttons are focusable in touch mode so that requestFocus, as called on hover,
			// still succeeds while the device is in touch mode.
			this.cancelButton.setFocusable(true);
			this.cancelButton.setFocusableInTouchMode(true);
			this.cancelButton.setOnFocusChangeListener(new CancelFocusChangeListener(this));
			
			this.confirmButton.setFocusable(true);
			this.confirmButton.setFocusableInTouchMode(true);
			this.confirmButton.setOnFocusChangeListener(new ConfirmFocusChangeListener(this));
			
			// Both buttons share onClick, which tells them apart by view id.
			this.confirmButton.setOnClickListener(this);
			this.cancelButton.setOnClickListener(this);

			this.customTutorial = v.findViewById(R.id.custom_tutorial);
			this.checkBox = v.findViewById(R.id.checkBox);
			FrameLayout dialogView = v.findViewById(R.id.dialog_view);
			
			// Only the inner dialog_view frame becomes the content, and it fills the dialog in
			// both directions.
			this.dialog = new Dialog(this.activity, R.style.loading_dialog);
			this.dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Type 0 hides the tutorial, checkbox, prompt and device picture and text. Type 1
			// shows the tutorial and checkbox but hides the device picture and text. Type 2 shows
			// only the device picture, text and buttons. Any other value keeps the layout as
			// inflated.
			switch (this.type) {
			case 0:
				this.customTutorial.setVisibility(View.GONE);
				this.checkBox.setVisibility(View.GONE);
				v.findViewById(R.id.checkBoxprompt).setVisibility(
						View.GONE);
				v.findViewById(R.id.custom_device_image).setVisibility(
						View.GONE);
				v.findViewById(R.id.custom_device_text).setVisibility(
						View.GONE);
				dialogView.setBackgroundResource(R.drawable.app_icon);
				break;
			case 1:
				this.customTutorial.setVisibility(View.VISIBLE);
				v.findViewById(R.id.custom_device_image).setVisibility(
						View.GONE);
				v.findViewById(R.id.custom_device_text).setVisibility(
						View.GONE);
				this.checkBox.setVisibility(View.VISIBLE);
				this.checkBox.setOnCheckedChangeListener(new TutorialCheckedChangeListener(this));
				dialogView
						.setBackgroundResource(R.drawable.app_icon);
				break;
				
			case 2:
				Log.d("ObDialog", "Set Dialog no device show");
				this.customTutorial.setVisibility(View.GONE);
				v.findViewById(R.id.custom_device_image).setVisibility(View.VISIBLE);
				v.findViewById(R.id.custom_device_text).setVisibility(View.VISIBLE);
				this.checkBox.setVisibility(View.GONE);
				v.findViewById(R.id.checkBoxprompt).setVisibility(
						View.GONE);
				this.contentView.setVisibility(View.GONE);
				this.titleView.setVisibility(View.GONE);
				// The cast needs button_layout to sit inside a FrameLayout; the 20 is a bottom
				// margin in pixels.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
				params.setMargins(0, 0, 0, 20);
				buttonLayout.setLayoutParams(params);
				break;
				
			default:
				break;
			}
			
			this.dialog.setOnKeyListener(new DialogKeyListener(this));
		} catch (Exception e) {
			Log.e("createDialog", e.toString());
		}
	}

	public final Dialog getDialog() {
		return this.dialog;
	}

	public final void setCancelListener(MacAddressHelper listener) {
		this.cancelListener = listener;
	}

	public final void setConfirmListener(ConfirmCallback listener) {
		this.confirmListener = listener;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.dialog_confirm:
			// A listener left unset makes its button do nothing.
			if (this.confirmListener != null) {
				this.confirmListener.onConfirm();
			}
			break;

		case R.id.dialog_cancel:
			if (this.cancelListener != null) {
				// exitSystem kills the current process, so nothing after this call runs.
				this.cancelListener.exitSystem();
			}
			break;
		}
	}
}
