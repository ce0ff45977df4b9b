/*
 * An alert dialog that keeps a title, a message and two button labels from its constructor and
 * applies them only when the dialog is created. Both buttons have empty listeners, so either one
 * simply closes the dialog.
 */
package com.obbemex.passwordlocker.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAlertDialog extends AlertDialog {
	
	/**
	 * The empty defaults are always overwritten by the constructor, even with null if a caller
	 * passes null.
	 */
	private String title = "";
	private String msg = "";
	private String positive = "";
	private String negative = "";

	public MyAlertDialog(Context context, String title, String msg, String positive, String negative) {
		super(context);
		this.title = title;
		this.msg = msg;
		this.positive = positive;
		this.negative = negative;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which lays out the buttons given by then.
		setTitle(title);
		setMessage(msg);
		// This two-argument form sets the positive button; its empty listener means a click only
		// dismisses.
		setButton(positive, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
		});
		setButton(BUTTON_NEGATIVE, negative, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});		
		super.onCreate(savedInstanceState);
	}
}
