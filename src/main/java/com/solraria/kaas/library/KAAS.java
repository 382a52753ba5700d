/*
 * Entry point of the SDK: one shared instance, made by setup, opens a session with the KAAS
 * backend, mirrors the user's virtual keys into a local Room database and drives Bluetooth links
 * to vehicles. Calls have a required order: createSessionRequestToken, then openSession, then
 * getVirtualKeys to fill the database, then selectVirtualKey, and only then scan, connect and
 * sendCommand, which read the selected key back from the database. The session token, request
 * token, selected key id and last device component are volatile fields shared by the RxJava
 * threads these calls run on. The Reactive-returning calls do their work only on subscription,
 * except disconnect, which checks the session at once.
 */
package com.solraria.kaas.library;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.room.Room;

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.solraria.kaas.ble.internal.DeviceComponent;
import com.solraria.kaas.ble.internal.cache.DeviceComponentCache;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.ConnectionState;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequestToken;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.logging.Plop;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import kaas.backend.KaasBackend;

/**
 * The KAAS SDK. A session with the KAAS backend gives the user's virtual keys, which are kept in
 * the repository database; the selected key connects to its vehicle through the device component
 * cached under the vehicle's Bluetooth name, and sends it commands.
 */
public final class KAAS {
    private static final String TAG = "KAAS";
    private static final String DATABASE_NAME = "kaas_repository.db";
    /**
     * getVirtualKeys stores this in every key's ecuMessageVersion, whatever the backend sends.
     */
    private static final int ECU_MESSAGE_VERSION = 1;

    /** The SDK, once set up with the app context. */
    public static KAAS shared;

    /**
     * Must run before shared is used, since shared is null until then; the instance keeps only the
     * application context. Calling it again replaces the instance with a fresh database handle and
     * empty state.
     */
    public static void setup(Context context) {
        shared = new KAAS(context.getApplicationContext());
    }

    private final Context context;
    private final RepositoryDatabase database;
    /**
     * Created once per instance; all session, key and revoke calls go to this server.
     */
    private final KaasBackend backend = KaasBackend.server();
    /**
     * Holds components keyed by Bluetooth name, so repeated connects to the same vehicle reuse one
     * component.
     */
    private final DeviceComponentCache deviceComponents = new DeviceComponentCache();
    /**
     * Starts as DISCONNECTED, so each new subscriber to connectionStateChanged gets a value at
     * once; every DeviceComponent that connect creates is given this subject to push later states.
     */
    private final BehaviorSubject<ConnectionState> connectionState = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED);
    /**
     * Set by createSessionRequestToken and cleared when openSession succeeds.
     */
    private volatile String requestToken;
    /**
     * Non-null exactly while a session is open; requireSession and isSessionOpened read it.
     */
    private volatile String sessionToken;
    /**
     * Holds only an id; the key itself is read from the database on each use, so a replaced or
     * revoked key is noticed then.
     */
    private volatile String selectedVirtualKeyId;
    /** The component of the last connect, held so the cache keeps it. */
    private volatile DeviceComponent deviceComponent;

    /**
     * Private, so instances come only from setup. The listed migrations are applied when an older
     * database file is opened.
     */
    private KAAS(Context context) {
        this.context = context;
        database = Room.databaseBuilder(context, RepositoryDatabase.class, DATABASE_NAME)
                .addMigrations(RepositoryDatabase.Migration7To8, RepositoryDatabase.Migration8To9)
                .build();
    }

    // region State

    /** The current Bluetooth state, then each change of the adapter or of location services. */
    public Reactive<Observable<BluetoothState>> bluetoothStateChanged() {
        // Each subscriber registers its own receiver, and cancelling the subscription unregisters
        // it.
        return new Reactive<>(Observable.<BluetoothState>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The intent is ignored and the state is recomputed from scratch, so a
                    // permission change shows up only with the next adapter or location-mode
                    // broadcast.
                    emitter.onNext(bluetoothState());
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            // Emitted after registering, so a change between the first read and registration is
            // still delivered; distinctUntilChanged drops the repeats this causes.
            emitter.onNext(bluetoothState());
        }).distinctUntilChanged());
    }

    /**
     * Checks run in a fixed order and the first that fails wins: for example, adapter off and
     * permission missing gives BLUETOOTH_NOT_ENABLED.
     */
    private BluetoothState bluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
        if (!adapter.isEnabled()) return BluetoothState.BLUETOOTH_NOT_ENABLED;
        if (!LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))) {
            return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
        }
        return BluetoothState.READY;
    }

    public Reactive<Observable<ConnectionState>> connectionStateChanged() {
        // hide() stops callers from pushing states into the subject.
        return new Reactive<>(connectionState.hide());
    }

    // endregion

    // region Session

    /** The pending request token, or a new one when renew is set or none is pending. */
    public Reactive<Single<SessionRequestToken>> createSessionRequestToken(boolean renew) {
        return new Reactive<>(Single.fromCallable(() -> {
            // Reuses the pending token, so repeated calls give the same one until renew is set or
            // openSession succeeds; renewing makes any response made for the old token fail.
            if (renew || requestToken == null) requestToken = UUID.randomUUID().toString();
            return new SessionRequestToken(requestToken);
        }));
    }

    /** Opens the session when the response answers the pending request and the backend knows it. */
    public Reactive<Single<OpenSessionResult>> openSession(SessionResponse sessionResponse) {
        return new Reactive<>(Single.fromCallable(() -> {
            String token = sessionResponse.getToken();
            String pending = requestToken;
            // Accepts only a response that starts with the pending token and a colon and that the
            // backend confirms: pending abc accepts abc:xyz but not abcd:xyz. With no pending
            // token, as after a successful open, every response is rejected.
            if (pending == null || !token.startsWith(pending + ":") || !backend.hasSession(token)) {
                Plop.w(TAG, "Session response does not answer this device's request");
                return OpenSessionResult.REJECTED;
            }
            // Clearing requestToken means the same response cannot open a second session.
            sessionToken = token;
            requestToken = null;
            Plop.d(TAG, "Session opened");
            return OpenSessionResult.OPENED;
        }));
    }

    public boolean isSessionOpened() {
        return sessionToken != null;
    }

    /** Closes the session: disconnects and forgets the keys. */
    public Reactive<Single<Boolean>> closeSession() {
        return new Reactive<>(Single.fromCallable(() -> {
            // State is reset before the disconnect and the table wipe, so calls racing with this
            // one already see no session.
            sessionToken = null;
            selectedVirtualKeyId = null;
            if (deviceComponent != null) deviceComponent.disconnect();
            // Room's clearAllTables must not run on the main thread, which is why this Single
            // subscribes on io.
            database.clearAllTables();
            Plop.d(TAG, "Session closed");
            return true;
        }).subscribeOn(Schedulers.io()));
    }

    /**
     * Reads the volatile once, so the check and the returned token agree.
     */
    private String requireSession() {
        String token = sessionToken;
        if (token == null) throw new SessionClosedException();
        return token;
    }

    // endregion

    // region Virtual keys

    /** Fetches the user's keys from the backend, stores them (with their ECU messages and commands) and gives them. */
    public Reactive<Flowable<List<VirtualKey>>> getVirtualKeys() {
        return new Reactive<>(Flowable.fromCallable(() -> {
            // The backend call comes before any write, so if it fails the stored keys stay
            // untouched.
            List<KaasBackend.Key> granted = backend.keys(requireSession());
            List<VirtualKeyEntity> keys = new ArrayList<>();
            for (KaasBackend.Key key : granted) {
                VirtualKeyEntity entity = new VirtualKeyEntity();
                entity.id = key.id;
                entity.sharedDeviceId = key.sharedDeviceId;
                entity.bluetoothName = key.bluetoothName;
                entity.ecuMessageVersion = ECU_MESSAGE_VERSION;
                entity.vkVersion = key.version;
                entity.serialNumber = key.serialNumber;
                entity.validityStartDate = key.validFrom;
                entity.validityEndDate = key.validTo;
                // The allowed action count is the number of encoded commands issued with the key;
                // three commands give 3.
                entity.clientDeviceNumberOfActionsAllowed = key.encodedCommands.size();
                keys.add(entity);
            }
            // One outer transaction replaces the keys and inserts each key's ECU message and
            // commands, so all of these change together or none do.
            database.runInTransaction(() -> {
                database.getVirtualKeyDao().replaceAll(keys);
                for (KaasBackend.Key key : granted) {
                    EcuMessageEntity message = new EcuMessageEntity();
                    // The message row id is the key's serial number, which is how connect finds it
                    // again through getById(key.serialNumber).
                    message.id = key.serialNumber;
                    message.sharedDeviceId = key.sharedDeviceId;
                    message.serialNumber = key.serialNumber;
                    message.encodedMessage = key.ecuMessage;
                    database.getEcuMessageDao().insert(message);
                    List<EcuCommandEntity> commands = new ArrayList<>();
                    for (String command : key.encodedCommands) commands.add(new EcuCommandEntity(key.sharedDeviceId, command));
                    database.getEcuCommandDao().insert(commands);
                }
            });
            List<VirtualKey> virtualKeys = new ArrayList<>();
            // Returns the keys as read back from the database after the write, not the backend
            // list.
            for (VirtualKeyEntity entity : database.getVirtualKeyDao().getAll()) virtualKeys.add(toVirtualKey(entity));
            Plop.d(TAG, "%d virtual keys", virtualKeys.size());
            return virtualKeys;
        }).subscribeOn(Schedulers.io()));
    }

    public Reactive<Single<RevokeVirtualKeyResult>> revokeVirtualKey(RevokeVirtualKeyRequest request) {
        return new Reactive<>(Single.fromCallable(() -> {
            // A backend refusal returns NOT_FOUND and leaves the local row; the row count of the
            // local delete is ignored.
            if (!backend.revoke(requireSession(), request.getVirtualKeyId())) return RevokeVirtualKeyResult.NOT_FOUND;
            database.getVirtualKeyDao().deleteById(request.getVirtualKeyId());
            Plop.d(TAG, "Virtual key %s revoked", request.getVirtualKeyId());
            return RevokeVirtualKeyResult.OK;
        }).subscribeOn(Schedulers.io()));
    }

    public Reactive<Single<VirtualKey>> getSelectedVirtualKey() {
        // Runs on the subscriber's thread, database read included; fails with
        // VirtualKeyNotFoundException when nothing is selected or the selected key is gone.
        return new Reactive<>(Single.fromCallable(() -> toVirtualKey(selectedKey())));
    }

    public Reactive<Single<VirtualKey>> selectVirtualKey(SelectVirtualKeyRequest request) {
        return new Reactive<>(Single.fromCallable(() -> {
            // An unknown id throws here, before the previous selection is touched.
            VirtualKeyEntity key = key(request.getVirtualKeyId());
            // Stores the id read from the row, not the one from the request.
            selectedVirtualKeyId = key.id;
            return toVirtualKey(key);
        }).subscribeOn(Schedulers.io()));
    }

    private VirtualKeyEntity selectedKey() throws VirtualKeyNotFoundException {
        return key(selectedVirtualKeyId);
    }

    private VirtualKeyEntity key(String id) throws VirtualKeyNotFoundException {
        // A null id skips the query; a null id and a missing row end in the same exception.
        VirtualKeyEntity key = id == null ? null : database.getVirtualKeyDao().getById(id);
        if (key == null) throw new VirtualKeyNotFoundException(id);
        return key;
    }

    private static VirtualKey toVirtualKey(VirtualKeyEntity entity) {
        // Only the id and the Bluetooth name leave the SDK.
        return new VirtualKey(entity.id, entity.bluetoothName);
    }

    // endregion

    // region Vehicle

    /** Connects to the selected key's vehicle and loads the key (see DeviceComponent.connect). */
    public Reactive<Flowable<ConnectionResult>> connect(int timeoutSeconds, boolean sendAndVerifyKaaSTime) {
        // defer runs the checks and lookups on io when subscribed; a closed session or missing key
        // makes the stream fail.
        return new Reactive<>(Single.defer(() -> {
            requireSession();
            VirtualKeyEntity key = selectedKey();
            // Reads the ECU message that getVirtualKeys stored under the key's serial number.
            EcuMessageEntity message = database.getEcuMessageDao().getById(key.serialNumber);
            // Reuses the cached component for this Bluetooth name, or creates and caches one on
            // the first connect.
            DeviceComponent component = deviceComponents.get(key.bluetoothName);
            if (component == null) {
                component = new DeviceComponent(key.bluetoothName, connectionState);
                deviceComponents.put(key.bluetoothName, component);
            }
            // Kept so that disconnect, closeSession and sendCommand act on the most recent
            // connect.
            deviceComponent = component;
            Plop.d(TAG, "Connecting to %s", key.bluetoothName);
            return component.connect(message.encodedMessage, timeoutSeconds, sendAndVerifyKaaSTime);
        }).subscribeOn(Schedulers.io()).toFlowable());
    }

    /** Closes the link of the last connect; true when one was open. Throws when no session is open. */
    public Reactive<Single<Boolean>> disconnect() {
        // Runs when disconnect is called, before any subscription.
        requireSession();
        // Gives false when no connect has happened yet; otherwise it passes on the component's own
        // result.
        return new Reactive<>(Single.fromCallable(() -> deviceComponent != null && deviceComponent.disconnect()));
    }

    /** Scans for the selected key's vehicle for up to timeoutSeconds. */
    public Reactive<Single<ScanResult>> scan(int timeoutSeconds) {
        // The selected key is read first, so a lookup error ends the Single before scanning
        // starts.
        return new Reactive<>(Single.fromCallable(this::selectedKey).flatMap(key -> Single.<ScanResult>create(emitter -> {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // There is no scanner while Bluetooth is turned off.
            if (scanner == null) throw BleDisconnectedException.adapterDisabled(key.bluetoothName);
            // Matches on the advertised device name; the first match completes the Single, and
            // later results are ignored.
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    if (key.bluetoothName.equals(result.getDevice().getName())) emitter.onSuccess(ScanResult.VISIBLE);
                }
            };
            // Set before the scan starts, so completion or disposal stops the scan.
            emitter.setCancellable(() -> scanner.stopScan(callback));
            scanner.startScan(callback);
        }).timeout(timeoutSeconds, TimeUnit.SECONDS, Single.just(ScanResult.NOT_VISIBLE))).subscribeOn(Schedulers.io()));
    }

    /** Sends the selected key's encoded command to its connected vehicle. */
    public Reactive<Single<CommandResult>> sendCommand(Command command, int timeoutSeconds) {
        // The session, the selected key, and that the last connected component is still connected
        // to that key's vehicle are all checked again for each command.
        return new Reactive<>(Single.defer(() -> {
            requireSession();
            VirtualKeyEntity key = selectedKey();
            DeviceComponent component = deviceComponent;
            // Example: after connecting to vehicle A and then selecting a key for vehicle B, sends
            // give NOT_CONNECTED until connect runs again.
            if (component == null || !component.isConnected() || !component.bluetoothName.equals(key.bluetoothName)) {
                return Single.just(CommandResult.NOT_CONNECTED);
            }
            // The backend issues one encoded command per action the key allows: "deviceId:ACTION"
            for (String encoded : database.getEcuCommandDao().getEncodedCommands(key.sharedDeviceId)) {
                // Each stored command is decoded and compared with the shared device id, a colon
                // and the command's enum name; the first match is sent still encoded.
                if (new String(Base64.getDecoder().decode(encoded)).equals(key.sharedDeviceId + ":" + command.name())) {
                    Plop.d(TAG, "Sending %s to %s", command, key.bluetoothName);
                    return component.send(encoded, timeoutSeconds);
                }
            }
            // With no stored command for this action on this device, the result is
            // COMMAND_NOT_ALLOWED and the link is not used.
            return Single.just(CommandResult.COMMAND_NOT_ALLOWED);
        }).subscribeOn(Schedulers.single())); // one at a time, in the order sent
    }

    // endregion
}
