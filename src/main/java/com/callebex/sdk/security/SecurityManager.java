package com.callebex.sdk.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.callebex.sdk.service.CalleBexService2;

import java.util.UUID;

/**
 * The SDK's session and settings, kept in the app's preferences so that every instance (and the
 * next start of the app) sees the same values: whether a session is open, the access device token
 * that identifies this device to the server, the session's access token, network timeouts and
 * feature flags.
 */
public class SecurityManager {

    private static final String PREFERENCES = "CalleBexSecurity";
    private static final String AUTHENTICATED = "authenticated";
    private static final String ACCESS_DEVICE_TOKEN = "accessDeviceToken";
    private static final String ACCESS_TOKEN = "accessToken";

    private final Context context;
    private final SharedPreferences preferences;

    public SecurityManager() {
        context = CalleBexService2.getContext();
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isAuthenticated() {
        return preferences.getBoolean(AUTHENTICATED, false);
    }

    /**
     * Leaving the session also forgets the device token and the access token, so the next
     * getAccessDeviceToken() makes a new device token.
     */
    public void setAuthenticated(boolean authenticated) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(AUTHENTICATED, authenticated);
        if (!authenticated) {
            editor.remove(ACCESS_DEVICE_TOKEN).remove(ACCESS_TOKEN);
        }
        editor.commit();
    }

    /**
     * The token the app's backend registers for this device; a random one is made and kept when
     * none is stored.
     */
    public synchronized String getAccessDeviceToken() {
        String token = preferences.getString(ACCESS_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            setAccessDeviceToken(token);
        }
        return token;
    }

    public void setAccessDeviceToken(String token) {
        preferences.edit().putString(ACCESS_DEVICE_TOKEN, token).commit();
    }

    /**
     * The token of the open session, sent with each server request and each vehicle action.
     */
    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        preferences.edit().putString(ACCESS_TOKEN, token).commit();
    }

    public String getAppId() {
        return context.getPackageName();
    }

    /**
     * What the vehicle's box is shown with a synthesis read: the session's access token.
     */
    public String getSecurityData() {
        return getAccessToken();
    }

    public void setPhoneGpsEnabled(boolean enabled) {
        preferences.edit().putBoolean("phoneGpsEnabled", enabled).commit();
    }

    public void setNfcEnabled(boolean enabled) {
        preferences.edit().putBoolean("nfcEnabled", enabled).commit();
    }

    public void setDebugAccess(String accessAddress, String accessDevice) {
        preferences.edit().putString("debugAccessAddress", accessAddress).putString("debugAccessDevice", accessDevice).commit();
    }

    public long getReadTimeout(long defaultValue) {
        return preferences.getLong("readTimeout", defaultValue);
    }

    public void setReadTimeout(long seconds) {
        preferences.edit().putLong("readTimeout", seconds).commit();
    }

    public long getConnectTimeout(long defaultValue) {
        return preferences.getLong("connectTimeout", defaultValue);
    }

    public void setConnectTimeout(long seconds) {
        preferences.edit().putLong("connectTimeout", seconds).commit();
    }
}
