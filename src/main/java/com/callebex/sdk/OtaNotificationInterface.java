package com.callebex.sdk;

import android.app.Notification;

/**
 * Implemented by the app's Application: the notification the SDK's service shows while it keeps
 * the link to the vehicle in the foreground.
 */
public interface OtaNotificationInterface {

    Notification getNotification();
}
