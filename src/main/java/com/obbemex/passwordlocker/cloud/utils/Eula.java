package com.obbemex.passwordlocker.cloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obbemex.passwordlocker.R;

public class Eula {
    
    /**
     * Builds the EULA dialog with the given agree, decline and cancel listeners.
     * The dialog is returned without being shown.
     */
    public static Dialog showEula(Context context, 
			 DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			 DialogInterface.OnCancelListener cancelListener) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(R.string.eula);
        builder.setMessage(R.string.eula_text);
        builder.setPositiveButton(R.string.eula_agree, positiveListener);
        builder.setNegativeButton(R.string.eula_decline, negativeListener);
        builder.setOnCancelListener(cancelListener);
      
        return builder.create();
    }
}
