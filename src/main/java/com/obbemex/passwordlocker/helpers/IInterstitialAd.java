/*
 * Abstract base for interstitial ad wrappers, generic over the ad object type T and the listener
 * type K. Subclasses fill interstitial and use the stored activity and ad id.
 */
package com.obbemex.passwordlocker.helpers;

import android.app.Activity;

public abstract class IInterstitialAd< T , K > {

    protected T interstitial;
    protected Activity activity;
    protected String adId;

    public  IInterstitialAd(Activity activity, String adId){
        this.activity = activity;
        this.adId = adId;
    }

    public abstract void load();
    public abstract void show();
    public abstract void reinitializeAndReload();
    public abstract boolean isReady();
    public abstract void destroy();
    public abstract void setListener(K k);

}
