/*
 * Ad view that takes all behaviour from SandwichNativeAdsView but swaps in this app's layout for
 * Facebook native ads. The four constructors forward unchanged, so it can be built in code or
 * inflated from XML with style attributes.
 */
package com.obbemex.passwordlocker.fb_native_ads;

import android.content.Context;
import android.util.AttributeSet;

import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.passwordlocker.R;

public class CustomSandwichNativeAdsView extends SandwichNativeAdsView {
    public CustomSandwichNativeAdsView(Context context) {
        super(context);
    }

    public CustomSandwichNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSandwichNativeAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSandwichNativeAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Supplies the app's custom ad unit layout resource in place of the parent's.
     */
    @Override
    protected int getFacebookNativeAdLayout() {
        return R.layout.fb_custom_native_ad_unit;
    }


}
