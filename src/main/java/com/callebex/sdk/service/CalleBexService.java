/*
 * Every override here forwards unchanged to CalleBexService2, so the behaviour lives there.
 * Binding hands out a LocalBinder whose getService returns this running instance, which the app
 * then calls directly. Each operation that takes a callback returns nothing and reports its
 * outcome through that callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.callebex.sdk.service.ble.callback.BleListener;

import java.util.List;

/**
 * The SDK's service as the app sees it (declared in the manifest): the operations the app calls,
 * made public.
 */
public class CalleBexService extends CalleBexService2 {

    /** What a client in the app's own process gets when it binds: the service itself. */
    public class LocalBinder extends Binder {
        /**
         * Usable only where the binder object itself reaches the client, which means a client in
         * this process. The value is the live service instance, not a proxy.
         */
        public CalleBexService getService() {
            return CalleBexService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new LocalBinder on each bind, but every one returns the same service instance, so all
        // bound clients share its state.
        return new LocalBinder();
    }

    @Override
    public boolean registerBleEvents(int id, BleListener bleListener) {
        return super.registerBleEvents(id, bleListener);
    }

    /**
     * Returns the key result at once rather than through a callback.
     */
    @Override
    public OtaKey getUsedKey() {
        return super.getUsedKey();
    }

    @Override
    public void switchToKey(OtaKey otaKey, SwitchToKeyCallback callback) {
        super.switchToKey(otaKey, callback);
    }

    @Override
    public void openSession(OtaSessionRequest otaSessionRequest, AuthenticateCallback authCallback) {
        super.openSession(otaSessionRequest, authCallback);
    }

    @Override
    public void closeSession() {
        super.closeSession();
    }

    /**
     * resetSession is passed through as given; what it changes is decided in CalleBexService2.
     */
    @Override
    public String getAccessDeviceToken(boolean resetSession) {
        return super.getAccessDeviceToken(resetSession);
    }

    @Override
    public void getKeys(GetKeysCallback getKeysCallback) {
        super.getKeys(getKeysCallback);
    }

    /**
     * Synchronous, unlike getKeys, which reports through its callback.
     */
    @Override
    public List<OtaKey> getLocalKeys() {
        return super.getLocalKeys();
    }

    @Override
    public void getKey(OtaKeyRequest request, GetKeyCallback getKeyCallback) {
        super.getKey(request, getKeyCallback);
    }

    @Override
    public void enableKey(OtaKeyRequest request, EnableKeyCallback enableKeyCallback) {
        super.enableKey(request, enableKeyCallback);
    }

    @Override
    public void endKey(OtaKeyRequest request, EndKeyCallback endKeyCallback) {
        super.endKey(request, endKeyCallback);
    }

    @Override
    public void scan(BleScanCallback bleScanCallback) {
        super.scan(bleScanCallback);
    }

    @Override
    public void stopScanning() {
        super.stopScanning();
    }

    @Override
    public void connect(boolean showNotification, BleConnectionCallback bleConnectionCallback) {
        super.connect(showNotification, bleConnectionCallback);
    }

    @Override
    public void disconnect(BleDisconnectionCallback callback) {
        super.disconnect(callback);
    }

    @Override
    public void lockDoors(boolean equipmentAuth, BleLockDoorsCallback callback) {
        super.lockDoors(equipmentAuth, callback);
    }

    /**
     * force and equipmentAuth go to the base class unchanged.
     */
    @Override
    public void unlockDoors(boolean equipmentAuth, boolean force, BleUnlockDoorsCallback callback) {
        super.unlockDoors(equipmentAuth, force, callback);
    }

    @Override
    public void unnamedActionOne(boolean equipmentAuth, BleUnnamedActionOneCallback callback) {
        super.unnamedActionOne(equipmentAuth, callback);
    }

    @Override
    public void unnamedActionTwo(boolean equipmentAuth, BleUnnamedActionTwoCallback callback) {
        super.unnamedActionTwo(equipmentAuth, callback);
    }
}
