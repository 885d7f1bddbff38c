package com.dorralix.start;

import com.dorralix.Analytics.MainLooperGuard;
import com.dorralix.core.ManifestProvidersApp;

/**
 * The app (App, with the manifest's start-up provider) as Robolectric hosts it, less
 * MainLooperGuard: its nested Looper.loop() never returns under Robolectric's paused main looper,
 * so the first idle would hang.
 */
public class StartApp extends ManifestProvidersApp {

    @Override
    public void onCreate() {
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
