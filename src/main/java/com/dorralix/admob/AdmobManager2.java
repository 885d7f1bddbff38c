/*
 * Decides when ads may appear and hands the showing to the ad network class. One shared INSTANCE
 * holds three separate request counters, so the report, work-setting and general screens each keep
 * their own rhythm, and it also holds a weak reference to the activity given to init. Every
 * interstitial request goes through popup. popup checks, in order, for an activity, the every-N
 * count, premium status and the shared InterstitialCooldown, and records the time only after an ad
 * is shown.
 */
package com.dorralix.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorralix.Billing.BillingManager;
import com.dorralix.Preferences.MySharedPreferences;

import java.lang.ref.WeakReference;

/**
 * The app's ad rules: no ads for premium users (the no-ads purchase or the saved premium flag),
 * an interstitial only on every Nth request of a screen and at most once per
 * {@link InterstitialCooldown#MIN_GAP_MS}. The ad network itself is {@link AdNetworkStandIn}.
 */
public final class AdmobManager2 {

    public static final AdmobManager2 INSTANCE = new AdmobManager2();

    /** The report (Excel) screens ask every second time, the work settings every third. */
    static final int EXCEL_SCREEN_EVERY = 2;
    static final int WORKER_SETTING_EVERY = 3;

    /**
     * Weak, so the singleton does not keep a finished activity alive; get() may then return null,
     * and popup does nothing.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private int mExcelCount;
    private int mWorkerSettingCount;
    private int mGeneralCount;

    private AdmobManager2() {}

    /** Called by the main screen; later requests without an activity use it. */
    public void init(Activity activity) {
        mActivity = new WeakReference<>(activity);
        AdNetworkStandIn.initialize(activity.getApplicationContext());
    }

    public void onPause() {
        AdNetworkStandIn.pauseBanners();
    }

    public void onResume() {
        AdNetworkStandIn.resumeBanners();
    }

    public boolean isPremium(Activity activity, BillingManager billingManager) {
        // Either source alone makes the user premium; with a null billing manager only the saved
        // flag counts.
        return (billingManager != null && billingManager.isPurchasedNoAds())
                || (activity != null && new MySharedPreferences(activity).getIsPremium());
    }

    /** A banner in the container, or the container hidden for a premium user. */
    public void showBannerIfNeeded(Activity activity, BillingManager billingManager, ViewGroup container) {
        if (activity == null || container == null) return;
        if (isPremium(activity, billingManager)) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        AdNetworkStandIn.showBanner(activity, container);
    }

    /** Shows an interstitial on every {@code everyN}-th call, unless premium or within the cooldown. */
    public void popupADIfNeeded(Activity activity, BillingManager billingManager, int everyN) {
        // The counter grows before the check, so with everyN 3 the third, sixth and ninth calls
        // may show. One counter is shared by every caller of this method, whatever everyN they
        // pass.
        popup(activity, billingManager, ++mGeneralCount, everyN);
    }

    public void popupAdForWorkerSetting(Activity activity, BillingManager billingManager) {
        popup(activity, billingManager, ++mWorkerSettingCount, WORKER_SETTING_EVERY);
    }

    public void popupAdForExcelScreen(BillingManager billingManager) {
        popupAdForExcelScreen(mActivity.get(), billingManager);
    }

    public void popupAdForExcelScreen(Activity activity, BillingManager billingManager) {
        popup(activity, billingManager, ++mExcelCount, EXCEL_SCREEN_EVERY);
    }

    private boolean popup(Activity activity, BillingManager billingManager, int count, int everyN) {
        if (activity == null) return false;
        // An everyN of 1 or less skips this test, so every call may show, still subject to the
        // cooldown. A call blocked by a later check has still used up its count, so the next ad
        // needs another full N calls.
        if (everyN > 1 && count % everyN != 0) return false;
        if (isPremium(activity, billingManager)) return false;
        long now = System.currentTimeMillis();
        if (!InterstitialCooldown.INSTANCE.canShow(now)) return false;
        AdNetworkStandIn.showInterstitial(activity);
        // Recorded only after showing, with the same now that the check used.
        InterstitialCooldown.INSTANCE.markShown(now);
        return true;
    }
}
