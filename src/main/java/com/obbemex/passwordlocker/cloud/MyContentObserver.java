/*
 * Extends ContentObserver with no overrides, only passing the Handler to the base constructor.
 */
package com.obbemex.passwordlocker.cloud;

import android.database.ContentObserver;
import android.os.Handler;

public class MyContentObserver extends ContentObserver{

	public MyContentObserver(Handler handler) {
		super(handler);
	}

}
