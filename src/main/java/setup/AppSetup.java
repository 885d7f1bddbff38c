/*
 * Initializes Firebase's default app for the given application only when no Firebase app exists
 * yet.
 */
package setup;

import com.dorralix.Analytics.App;
import com.google.firebase.FirebaseApp;

/**
 * Application-level SDK set-up, run by App.onCreate before the analytics wrapper starts. It takes
 * the place of the older ApplicationSetup.onCreate (GA trackers, OneSignal, Dexter.initialize):
 * analytics and crash reports now go through Firebase, and Dexter 6 needs no set-up.
 */
public final class AppSetup {

    private AppSetup() {}

    public static void init(App app) {
        // FirebaseInitProvider would do this from a merged manifest; no merger runs in this build.
        // Without a google-services configuration initializeApp returns null, and AnalyticsHelper
        // then stays a no-op.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
    }
}
