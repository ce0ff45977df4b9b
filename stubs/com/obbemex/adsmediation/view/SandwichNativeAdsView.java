/*
 * Stand-in for the maker's ad-mediation library view (not served by any registry). Ads are a
 * service that is not rebuilt here: load() only inflates the subclass's ad layout, empty, and
 * shows no ad.
 */
package com.obbemex.adsmediation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class SandwichNativeAdsView extends FrameLayout {

    public SandwichNativeAdsView(Context context) {
        super(context);
    }

    public SandwichNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SandwichNativeAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SandwichNativeAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The layout the ad is shown in; 0 means none. */
    protected int getFacebookNativeAdLayout() {
        return 0;
    }

    public void load() {
        removeAllViews();
        int layout = getFacebookNativeAdLayout();
        if (layout != 0) LayoutInflater.from(getContext()).inflate(layout, this, true);
    }
}
