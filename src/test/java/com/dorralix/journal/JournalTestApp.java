package com.dorralix.journal;

import com.dorralix.Analytics.MainLooperGuard;
import com.dorralix.core.ManifestProvidersApp;

/**
 * The app under Robolectric without MainLooperGuard: its nested Looper.loop() never returns
 * under Robolectric's paused main looper, so the first idle would hang the test.
 */
public class JournalTestApp extends ManifestProvidersApp {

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
