/*
 * A plain dialog subclass that adds no behaviour of its own, passing construction and creation
 * straight to the platform Dialog.
 */
package com.obbemex.passwordlocker.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
