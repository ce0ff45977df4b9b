package com.obbemex.passwordlocker.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.R;

public class AlertDialogUtils {

	/**
	 * A notice with one OK button that only closes it.
	 */
	public static void showNoticeDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Asks before leaving an editor; discarding finishes the activity, cancel keeps it open.
	 */
	public static void showUnsaveChangesDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_title_unsaved_changes)
				.setMessage(R.string.dialog_msg_unsaved_changes)
				.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
