/*
 * Stand-in for the maker's in-house store library (not served by any registry). It answers as an
 * unpaid install, always, and opens an app's store page with a plain ACTION_VIEW intent.
 */
package com.obbemex.houseads2.library.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreManager {

    /** This stand-in never reports a purchase. */
    public static boolean isPro() {
        return false;
    }

    public static void startProductPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
