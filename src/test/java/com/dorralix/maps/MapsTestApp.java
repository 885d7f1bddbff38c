package com.dorralix.maps;

import com.dorralix.Analytics.MainLooperGuard;
import com.dorralix.core.ManifestProvidersApp;

/**
 * The app without MainLooperGuard, whose nested Looper.loop() never returns under Robolectric's
 * paused main looper (the first idle of a test would hang).
 */
public class MapsTestApp extends ManifestProvidersApp {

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
