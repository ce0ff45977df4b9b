/*
 * Shows a titled dialog holding one centred spinning progress bar. Each shorter show overload
 * fills in false for the flags and null for the listener, then forwards to the full overload. The
 * full overload builds the view, shows the dialog and returns it, so the caller keeps the handle
 * needed to dismiss it later.
 */
package com.obbemex.passwordlocker.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obbemex.passwordlocker.R;

public class MyProgressDialog extends Dialog {

	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}

	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		// The shorter overloads pass false here, so the back key cannot close the dialog unless a
		// caller asks for it.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		// The layout fills the dialog's width, so its centre gravity places the bar in the middle
		// horizontally; its height only wraps the bar.
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.show();
		return dialog;
	}

	public MyProgressDialog(Context context) {
		// Every instance uses the app's NewDialog style rather than the default dialog theme.
		super(context, R.style.NewDialog);
	}
}
