/*
 * All preparation happens inside onCreate, in a fixed order, before App.onCreate is handed
 * control, so the app's own start-up sees the finished environment. Private statics of other
 * classes are written through reflection. A missing provider or field becomes an
 * IllegalStateException, so a mismatch stops the test at application start instead of running on
 * stale state.
 */
package com.dorralix.core;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dorralix.Analytics.App;
import com.dorralix.Analytics.MainLooperGuard;
import com.dorralix.controllers.TaskList;
import com.dorralix.ui_helper.Utils;

/**
 * The app's Application for Robolectric tests. On a device the system installs the manifest's
 * content providers between attachBaseContext and onCreate; Robolectric does not (robolectric
 * issue 8461), so this installs the one the manifest declares, androidx.startup's
 * InitializationProvider, which initialises WorkManager from its meta-data, then runs App.onCreate.
 * MainLooperGuard's nested Looper.loop() would block Robolectric's paused main looper for good,
 * so the guard is marked installed first; its NPE filter is still tested on its own.
 * As on a phone, the process name is the package name (Robolectric leaves it null, and WorkManager
 * then takes this for a secondary process and runs no work), the network is validated (WorkManager's
 * CONNECTED constraint needs it), and each test gets its own WorkManager, as each process would,
 * and the restart flag a previous test may have left set starts false, the start-up prompt
 * check unrun and FileProvider's cached roots (the previous test's data directory) empty, as in a
 * new process.
 */
public class ManifestProvidersApp extends App {

    @Override
    public void onCreate() {
        // Static, so it carries over between tests that share the class loader; reset before App
        // reads it.
        Utils.NEED_TO_REFRESH_APPLICATION = false;
        getApplicationInfo().processName = getPackageName();
        // Capabilities are read for the active network, changed through the shadow and written
        // back for the same network, so the connectivity shadow reports the new set.
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A default Configuration is built per test. The new WorkManagerImpl becomes the delegate
        // before the provider runs, so WorkManager.getInstance calls in this test reach it.
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        try {
            // GET_META_DATA is needed because the provider reads its initializers from this
            // ProviderInfo's meta-data.
            ProviderInfo info = getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA);
            // ContentProvider.attachInfo also calls the provider's onCreate, which runs the
            // initializers, the step the system takes before Application.onCreate.
            new InitializationProvider().attachInfo(this, info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("InitializationProvider missing from the manifest", e);
        }
        try {
            // The fields are static, hence the null target; setAccessible lets a non-public field
            // be written.
            java.lang.reflect.Field installed = MainLooperGuard.class.getDeclaredField("sInstalled");
            installed.setAccessible(true);
            installed.setBoolean(null, true);
            java.lang.reflect.Field firstLoad = TaskList.class.getDeclaredField("isFirstLoaded");
            firstLoad.setAccessible(true);
            firstLoad.setBoolean(null, true);
            java.lang.reflect.Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field ends start-up here rather than letting tests run with
            // stale state.
            throw new IllegalStateException(e);
        }
        // Runs last so App's own start-up sees every change above.
        super.onCreate();
    }
}
