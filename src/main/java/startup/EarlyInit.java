/*
 * Provides an empty static install hook for attach-time start-up: it takes the application and
 * does nothing, so calling it has no effect.
 */
package startup;

import com.dorralix.Analytics.App;

/**
 * Start-up work that must run in App.attachBaseContext, before content providers and onCreate.
 * The older Application (ApplicationSetup) installed MultiDex at this point; with minSdk 24 the
 * platform loads every dex file itself, so nothing is left to install here.
 */
public final class EarlyInit {

    private EarlyInit() {}

    public static void install(App app) {
        // Secondary dex files are loaded natively (API 21+): no MultiDex.install needed.
    }
}
