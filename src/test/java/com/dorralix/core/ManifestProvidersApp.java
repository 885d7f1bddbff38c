package com.dorralix.core;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.InitializationProvider;

import com.dorralix.Analytics.App;
import com.dorralix.Analytics.MainLooperGuard;

/**
 * The app's Application for Robolectric tests. On a device the system installs the manifest's
 * content providers between attachBaseContext and onCreate; Robolectric does not (robolectric
 * issue 8461), so this installs the one the manifest declares, androidx.startup's
 * InitializationProvider, which initialises WorkManager from its meta-data, then runs App.onCreate.
 * MainLooperGuard's nested Looper.loop() would block Robolectric's paused main looper for good,
 * so the guard is marked installed first; its NPE filter is still tested on its own.
 */
public class ManifestProvidersApp extends App {

    @Override
    public void onCreate() {
        try {
            ProviderInfo info = getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA);
            new InitializationProvider().attachInfo(this, info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("InitializationProvider missing from the manifest", e);
        }
        try {
            java.lang.reflect.Field installed = MainLooperGuard.class.getDeclaredField("sInstalled");
            installed.setAccessible(true);
            installed.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
