/*
 * Builds a `NotificationChannel` from an id, a name and an importance. Callers must limit it to
 * Android 8 or later, as `showNotification` does.
 */
package com.dorralix.boot_receiver;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel createChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
