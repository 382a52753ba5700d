package com.solraria.kaas.ble.internal;

import android.bluetooth.BluetoothAdapter;

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.ConnectionState;
import com.solraria.kaas.logging.Plop;

import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

import kaas.vehicle.KaasVehicle;

/**
 * The SDK's link to one vehicle, found by its Bluetooth name. It loads the selected key's ECU
 * message into the vehicle on connect, sends encoded commands, and reports its state on the SDK's
 * connection state stream. A vehicle that does not answer within the timeout fails with a
 * TimeoutException; a dropped link fails with BleDisconnectedException.
 */
public final class DeviceComponent {
    private static final String TAG = "DeviceComponent";
    /** A vehicle clock further than this from KaaS time is logged on a verifying connect. */
    private static final long CLOCK_TOLERANCE_MILLIS = 60_000;

    public final String bluetoothName;
    private final Subject<ConnectionState> connectionState;
    private volatile boolean connected;

    public DeviceComponent(String bluetoothName, Subject<ConnectionState> connectionState) {
        this.bluetoothName = bluetoothName;
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Loads ecuMessage into the vehicle. With sendAndVerifyKaaSTime the vehicle's clock stays and a
     * drift from the KaaS time is logged; without it the vehicle's clock is set to the KaaS time
     * (time sync).
     */
    public Single<ConnectionResult> connect(String ecuMessage, int timeoutSeconds, boolean sendAndVerifyKaaSTime) {
        return ask(vehicle -> {
            long kaasTime = System.currentTimeMillis();
            Integer answer = vehicle.connect(ecuMessage, sendAndVerifyKaaSTime ? null : kaasTime);
            if (answer == null) return null;
            long drift = vehicle.clock() - kaasTime;
            if (sendAndVerifyKaaSTime && Math.abs(drift) > CLOCK_TOLERANCE_MILLIS) {
                Plop.w(TAG, "%s clock is %d s off KaaS time", bluetoothName, Math.round(drift / 1000.0));
            } else if (!sendAndVerifyKaaSTime) {
                Plop.d(TAG, "%s clock synced to KaaS time", bluetoothName);
            }
            return answer;
        }, timeoutSeconds)
                .doOnSubscribe(d -> setState(ConnectionState.CONNECTING, false))
                .map(answer -> answer == KaasVehicle.OK ? ConnectionResult.SUCCESS : ConnectionResult.KEY_REJECTED)
                .doOnSuccess(result -> setState(result.isSuccessful() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED, result.isSuccessful()))
                .doOnError(e -> setState(ConnectionState.DISCONNECTED, false));
    }

    public Single<CommandResult> send(String encodedCommand, int timeoutSeconds) {
        return ask(vehicle -> vehicle.command(encodedCommand), timeoutSeconds)
                .doOnError(e -> {
                    if (e instanceof BleDisconnectedException) setState(ConnectionState.DISCONNECTED, false);
                })
                .map(answer -> {
                    switch (answer) {
                        case KaasVehicle.OK:
                            return CommandResult.SUCCESS;
                        case KaasVehicle.START_TIME_ERROR:
                            return CommandResult.START_TIME_ERROR;
                        case KaasVehicle.END_TIME_ERROR:
                            return CommandResult.END_TIME_ERROR;
                        case KaasVehicle.KEY_REJECTED:
                            return CommandResult.KEY_REJECTED;
                        default:
                            return CommandResult.NOT_CONNECTED;
                    }
                });
    }

    /** Closes the link; false when there was none. */
    public boolean disconnect() {
        if (!connected) return false;
        setState(ConnectionState.DISCONNECTING, true);
        KaasVehicle vehicle = KaasVehicle.find(bluetoothName);
        if (vehicle != null) vehicle.disconnect();
        setState(ConnectionState.DISCONNECTED, false);
        return true;
    }

    /** The vehicle's answer; no answer (out of reach) runs into the timeout. */
    private Single<Integer> ask(Function<KaasVehicle, Integer> question, int timeoutSeconds) {
        return Maybe.fromCallable(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) throw BleDisconnectedException.adapterDisabled(bluetoothName);
            KaasVehicle vehicle = KaasVehicle.find(bluetoothName);
            return vehicle == null ? null : question.apply(vehicle);
        })
                .switchIfEmpty(Single.never())
                .timeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    private void setState(ConnectionState state, boolean connected) {
        this.connected = connected;
        connectionState.onNext(state);
    }
}
