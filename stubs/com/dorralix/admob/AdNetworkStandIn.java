package com.dorralix.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * STAND-IN for the AdMob network (play-services-ads is not served and is not rebuilt here).
 * A banner slot gets a plain placeholder view; an interstitial shows nothing.
 * AdmobManager2 holds the app's own rules (premium, cooldown, every Nth call) and calls this.
 */
final class AdNetworkStandIn {

    private AdNetworkStandIn() {}

    static void initialize(Context context) {
        // Nothing to start: there is no ad network behind this stand-in.
    }

    /** Puts a placeholder where the banner goes. */
    static void showBanner(Activity activity, ViewGroup container) {
        container.removeAllViews();
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(android.view.View.VISIBLE);
    }

    /** Banners pause and resume with the main screen; the placeholder has nothing to pause. */
    static void pauseBanners() {
    }

    static void resumeBanners() {
    }

    /** An interstitial would cover the activity; the stand-in shows nothing. */
    static void showInterstitial(Activity activity) {
    }
}
