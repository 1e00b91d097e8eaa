/*
 * Stand-in for the Batch push SDK's com.batch.android.PushNotificationType (see Batch).
 */
package com.batch.android;

public enum PushNotificationType {
    NONE,
    SOUND,
    VIBRATE,
    LIGHTS,
    ALERT
}
