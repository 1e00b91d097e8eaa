/*
 * Stand-in for the Batch push SDK (com.batch.android), which no registry serves: the lifecycle
 * calls do nothing, and Push keeps the notification types it is told.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.EnumSet;

public final class Batch {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Push {

        private static EnumSet<PushNotificationType> sNotificationsType;

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            sNotificationsType = EnumSet.copyOf(types);
        }

        public static EnumSet<PushNotificationType> getNotificationsType() {
            return sNotificationsType;
        }
    }
}
