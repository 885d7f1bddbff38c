/*
 * Application subclass that keeps a static reference to itself, installs MultiDex before the base
 * context is used, and on creation starts OneSignal, Dexter and the analytics trackers. The three
 * track methods fetch the APP tracker from AnalyticsTrackers on every call and send an event,
 * exception or screen-view hit through it. getInstance returns null until onCreate has run, so
 * callers must not use it before the application is created.
 */
package com.dorralix.Analytics;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dorralix.Preferences.MySharedPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.onesignal.OneSignal;

public class ApplicationSetup extends Application {
    public static final String TAG = ApplicationSetup.class
            .getSimpleName();
    /**
     * Assigned in onCreate, so it stays null until the application object has been created.
     */
    private static ApplicationSetup mInstance;
    public static synchronized ApplicationSetup getInstance() {
        return mInstance;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded by the rest of startup.
        MultiDex.install(this);
    }
    public synchronized Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        try {
            // Any exception from the push setup is swallowed, so the remaining initialisation
            // still runs.
            OneSignal.startInit(this).init();
        }catch (Exception e){
        }
        Dexter.initialize(this);
        // AnalyticsTrackers must be initialised before getInstance is used; the following get call
        // creates the APP tracker up front.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    public void trackEvent(String category, String action, String label) {
        String created_user = new MySharedPreferences(this).getString("emailAddress");
        // A stored email becomes a suffix: with email "x" and action "Open", the action sent is
        // "Open  - (User: x)" and the label is " - (User: x)"; an empty email leaves both suffixes
        // empty and the client id "User id:".
        if (!created_user.equals(""))
            created_user = " - (User: "+created_user+")";
        Tracker t = getGoogleAnalyticsTracker();
        t.setClientId("User id:"+created_user);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action+" "+created_user)
                .setLabel(created_user)
                .build());
    }

    public void trackException(Exception e) {
        // A null exception sends nothing.
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(this, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Queued hits are pushed at once instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

}
