package com.callebex.sdk.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.listener.NfcReceiver;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Service that backs the key operations. Every key operation checks authentication before touching
 * its request, so an unauthenticated caller gets CoreException even when the request is null.
 * Requests are then checked for null and validity, each failing with its own
 * IllegalArgumentException message.
 */
public class CalleBexService2 extends Service  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    // Counters stepped by the control-flow checks spread over the service's methods
    static int opCounter;
    static int opIndex;

    com.callebex.sdk.api.Api mApi;
    BleManager mBleManager;
    Key mUsedKey;
    private NfcReceiver nfcReceiver;
    /**
     * Held by endKey while it validates the request and queues its task.
     */
    private final Object locker = new Object();

    /**
     * Stores the key in use and passes the same key, or null when cleared, to the NFC receiver if
     * one is set. Without that hand-off the receiver would keep seeing the previous key.
     */
    final void setUsedKey(Key lKey) {
        int i = opIndex;
        int i1 = i & 0x5b;
        // These steps add 0x5b to opIndex. For example, opIndex 10 gives i3 = 101, so opCounter
        // becomes 101.
        int i2 = -(-(i ^ 0x5b | i1));
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        int i4 = i3 % 128;
        opCounter = i4;
        int i5 = i3 % 2;
        mUsedKey = lKey;
        NfcReceiver receiver = this.nfcReceiver;
        // The 73/79 ternary is only a null test on the receiver.
        if ((receiver != null ? 73 : 79) == 73) {
            int i6 = i4 & 0x1b;
            int i7 = ((i4 ^ 0x1b | i6) << 1) - ((i4 | 0x1b) & ~i6);
            opIndex = i7 % 128;
            int i8 = i7 % 2 == 0 ? 0 : 1;
            receiver.onKeyChanged(lKey);
            if (i8 == 0) {
                int i9 = 57 / 0;
            }
            int i9 = opIndex;
            int i10 = (i9 | 0x59) << 1;
            int i11 = -(~i9 & 0x59 | i9 & ~0x59);
            int i12 = (i10 & i11) + (i11 | i10);
            opCounter = i12 % 128;
            int i13 = i12 % 2;
        }
        int i6 = opIndex;
        // Adds 0xa and subtracts 1, so this is opIndex + 9. For example, 20 gives opCounter 29.
        int i7 = ((i6 | 0xa) << 1) - (i6 ^ 0xa) - 1;
        opCounter = i7 % 128;
        int i8 = i7 % 2;
    }
    /**
     * A single thread, so queued end-key tasks run one at a time, in submission order, off the
     * caller's thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here so listeners run on the main looper, not the thread that reported
     * the result.
     */
    Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Returns the newest stored synthesis for the vehicle of the key in use, mapped to
     * OtaVehicleData. Throws CoreException when not authenticated. Returns null, after logging,
     * when no key is in use.
     */
    protected OtaVehicleData getLastVehicleData() {
        int i = opCounter;
        int i1 = 1;
        // Equals opCounter + 0x4b. For example, 5 gives opIndex 80.
        int i2 = ((i | 0x4b) << 1) - (i ^ 0x4b);
        opIndex = i2 % 128;
        notAuthenticated: {
            if ((i2 % 2 == 0 ? 69 : 59) != 69) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                ((CalleBexService2) null).superHashCode();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            Key usedKey = this.mUsedKey;
            int i3 = 0;
            if ((usedKey == null ? 2 : 28) != 28) {
                // ~i4 + (i4 << 1) is i4 - 1, so opIndex takes opCounter + 75.
                int i4 = opCounter + 76;
                int i5 = ~i4 + ((i4 & ~0) << 1);
                opIndex = i5 % 128;
                int i6 = i5 % 2;
                OtaLogger.log(6, "CalleBexService", "No used key for now...");
                int i7 = opCounter + 95 - 1 - 1;
                opIndex = i7 % 128;
                if ((i7 % 2 == 0 ? 0 : i1) != 0) {
                    return null;
                }
                int length = ((Object[]) null).length;
                return null;
            }
            VehicleSynthesis synthesis = null;
            if ((usedKey.getVehicle() == null ? 1 : 0) != 1) {
                long vehicleId = usedKey.getVehicle().getId();
                // "_id DESC" with executeSingle picks the most recently inserted row for this
                // vehicle.
                synthesis = new Select().from(VehicleSynthesis.class).where("Vehicle = ?", vehicleId).orderBy("_id DESC").executeSingle();
                int i4 = opCounter;
                int i5 = (i4 ^ 0x5d) - ~-(-((i4 & 0x5d) << 1)) - 1;
                opIndex = i5 % 128;
                int i6 = i5 % 2;
            }
            else {
                int i4 = opIndex + 118 - 1;
                opCounter = i4 % 128;
                if ((i4 % 2 != 0 ? 1 : 0) != 0) {
                    OtaLogger.log(53, "VehicleSynthesisService", "Vehicle is null in Key object");
                }
                else {
                    OtaLogger.log(6, "VehicleSynthesisService", "Vehicle is null in Key object");
                }
                int i5 = opIndex + 6;
                int i6 = ((i5 | 0xffffffff) << 1) - ~i5;
                opCounter = i6 % 128;
                int i7 = i6 % 2;
                synthesis = null;
            }
            OtaVehicleData data = KeyMapper.toVehicleData(synthesis);
            int i4 = opCounter;
            int i5 = i4 & 0x11;
            int i6 = ((i4 ^ 0x11 | i5) << 1) - ((i4 | 0x11) & ~i5);
            opIndex = i6 % 128;
            if ((i6 % 2 != 0 ? 1 : i3) != 1) {
                ((CalleBexService2) null).superHashCode();
                return data;
            }
            return data;
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Sends the request to the API asynchronously. The outcome arrives through
     * CreateKeyApiCallback, which holds this service and the caller's callback.
     */
    protected void createKey(OtaKeyRequest request, CreateKeyCallback createKeyCallback) {
        int i = opIndex;
        // Adds 0x68 and then 0xffffffff (-1), so this is opIndex + 103. For example, 20 gives
        // opCounter 123.
        int i1 = ((i | 0x68) << 1) - (i ^ 0x68);
        int i2 = (i1 & ~0) + (i1 | 0xffffffff);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if ((request != null ? 1 : 0) == 1) {
            int i4 = opCounter;
            int i5 = ((i4 | 0x37) << 1) - (i4 ^ 0x37);
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            if (request.isValid()) {
                mApi.createKey(new SdkKeyRequest(request), new CreateKeyApiCallback(this, createKeyCallback));
                int i7 = opCounter;
                int i8 = ((i7 ^ 0x63 | i7 & 0x63) << 1) - ~-(~i7 & 0x63 | i7 & ~0x63) - 1;
                opIndex = i8 % 128;
                if ((i8 % 2 == 0 ? 93 : 27) != 27) {
                    int length = ((Object[]) null).length;
                    return;
                }
                return;
            }
        }
        // Reached when the request is null or fails isValid. The message tells those two cases
        // apart.
        String str;
        if (request == null) {
            int i4 = opCounter;
            int i5 = i4 & 7;
            int i6 = i5 + (i4 ^ 7 | i5);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            str = "OtaKeyRequest object cannot be null";
        } else {
            int i4 = opCounter + 116 - 0 - 1;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
            str = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(str);
    }

    /**
     * Tears down the BLE link for the key in use. With no key in use it returns at once, leaving
     * mBleManager untouched.
     */
    final void killBluetooth() {
        int i = opCounter + 58;
        // ~i + (i << 1) is i - 1, so i1 is opCounter + 57.
        int i1 = ~i + ((i & ~0) << 1);
        int i2 = i1 % 128;
        opIndex = i2;
        if ((i1 % 2 == 0 ? 16 : 35) != 35) {
            Key usedKey = this.mUsedKey;
            int length = ((Object[]) null).length;
            int i3 = usedKey != null ? 20 : 41;
            if (i3 == 41) {
                int i4 = opCounter + 92 - 0 - 1;
                opIndex = i4 % 128;
                int i5 = i4 % 2;
                return;
            }
        } else if ((this.mUsedKey != null ? 0 : 1) != 0) {
            int i3 = opCounter + 92 - 0 - 1;
            opIndex = i3 % 128;
            int i4 = i3 % 2;
            return;
        }
        if ((mBleManager != null ? 1 : 0) == 1) {
            i2 += 8;
            int i3 = i2 - 1;
            opCounter = i3 % 128;
            int i4 = i3 % 2;
            // The listener is detached before disconnect, so this service is no longer registered
            // while the manager shuts down.
            OtaLogger.log(5, "CalleBexService", "killing bluetooth !");
            mBleManager.setListener(null);
            mBleManager.disconnect();

            // Nulled so a later killBluetooth skips this block instead of disconnecting twice.
            mBleManager = null;
            stopKeepServiceAlive();
            int i5 = opCounter;
            int i6 = ((i5 | 0x56) << 1) - (i5 ^ 0x56) - 1;
            opIndex = i6 % 128;
            int i7 = i6 % 2;
        }

        // Clears the key in use and, through setUsedKey, the NFC receiver's key too.
        setUsedKey(null);
        int i3 = opIndex;
        int i4 = i3 & ~0x49 | ~i3 & 0x49;
        int i5 = -(-((i3 & 0x49) << 1));
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        opCounter = i6 % 128;
        int i7 = i6 % 2;
        int i8 = opCounter + 92 - 0 - 1;
        opIndex = i8 % 128;
        int i9 = i8 % 2;
    }

    /**
     * Same checks as createKey, but the request goes to the token-generation endpoint.
     */
    protected void generateVirtualKeys(final OtaKeyRequest request, final GenerateTokensCallback generateTokensCallback) {
        int i = opCounter;
        int i1 = ((i ^ 0x29 | i & 0x29) << 1) - (~i & 0x29 | i & ~0x29);
        opIndex = i1 % 128;
        notAuthenticated: {
            if ((i1 % 2 == 0 ? 0 : 1) != 0) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                ((CalleBexService2) null).superHashCode();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            if ((request != null ? 54 : 61) != 61) {
                int i2 = opIndex;
                int i3 = i2 & ~0x27 | ~i2 & 0x27;
                int i4 = -(-((i2 & 0x27) << 1));
                int i5 = (i3 & i4) + (i4 | i3);
                opCounter = i5 % 128;
                int i6 = i5 % 2;
                if (request.isValid()) {
                    mApi.generateTokens(new SdkKeyRequest(request), new GenerateTokensApiCallback(this, generateTokensCallback));
                    int i7 = opCounter;
                    int i8 = (i7 & ~0x77 | ~i7 & 0x77) - ~((i7 & 0x77) << 1) - 1;
                    opIndex = i8 % 128;
                    if ((i8 % 2 == 0 ? 0 : 1) != 1) {
                        int i9 = 53 / 0;
                        return;
                    }
                    return;
                }
            }
            String str;
            if (request == null) {
                int i2 = opIndex + 54;
                int i3 = ((i2 | 0xffffffff) << 1) - ~i2;
                opCounter = i3 % 128;
                int i4 = i3 % 2;
                str = "OtaKeyRequest object cannot be null";
            } else {
                int i2 = opIndex + 71;
                opCounter = i2 % 128;
                int i3 = i2 % 2;
                str = "OtaKeyRequest has missing mandatory fields";
            }
            throw new IllegalArgumentException(str);
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Same checks as createKey, but the request goes to the update endpoint.
     */
    protected void updateKey(final OtaKeyRequest request, final UpdateKeyCallback updateKeyCallback) {
        int i = opCounter;
        int i1 = i & 5;
        int i2 = -(-(i | 5));
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        opIndex = i3 % 128;
        int i4 = i3 % 2;
        int i5 = 0;
        notAuthenticated: {
            if ((i4 == 0 ? 1 : 0) != 1) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                ((CalleBexService2) null).superHashCode();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            invalidRequest: {
                if ((request != null ? 91 : 66) != 66) {
                    int i6 = opCounter;
                    int i7 = i6 & 0x47;
                    int i8 = i6 | 0x47;
                    int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                    opIndex = i9 % 128;
                    if ((i9 % 2 == 0 ? 1 : i5) != 0) {
                        boolean valid = request.isValid();
                        int length = ((Object[]) null).length;
                        if (!valid) {
                            break invalidRequest;
                        }
                    } else if (!request.isValid()) {
                        break invalidRequest;
                    }
                    mApi.updateKey(new SdkKeyRequest(request), new UpdateKeyApiCallback(this, updateKeyCallback));
                    int i10 = opCounter;
                    int i11 = i10 & ~0x53 | ~i10 & 0x53;
                    int i12 = (i10 & 0x53) << 1;
                    int i13 = (i11 ^ i12) + ((i12 & i11) << 1);
                    opIndex = i13 % 128;
                    int i14 = i13 % 2;
                    return;
                }
            }
            String str;
            if (request == null) {
                int i6 = opCounter;
                int i7 = i6 & 0x5d;
                int i8 = i6 | 0x5d;
                int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                opIndex = i9 % 128;
                int i10 = i9 % 2;
                str = "OtaKeyRequest object cannot be null";
            } else {
                int i6 = opCounter;
                int i7 = (i6 | 0x27) << 1;
                int i8 = -(~i6 & 0x27 | i6 & ~0x27);
                int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                opIndex = i9 % 128;
                int i10 = i9 % 2;
                str = "OtaKeyRequest has missing mandatory fields";
            }
            throw new IllegalArgumentException(str);
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Unlike the other operations, the work is queued on databaseExecutor instead of calling the
     * API directly. This method returns before EndKeyTask runs.
     */
    protected void endKey(final OtaKeyRequest request, final EndKeyCallback endKeyCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Validation and queueing happen under one lock, so concurrent calls enqueue their tasks
        // one at a time.
        synchronized (locker) {
            if (request == null || !request.isValid()) {
                throw new IllegalArgumentException(request == null ? "OtaKeyRequest object cannot be null"
                        : "OtaKeyRequest has missing mandatory fields");
            }
            databaseExecutor.execute(new EndKeyTask(this, request, endKeyCallback));
        }
    }

    /**
     * Same checks as createKey, but the request goes to the enable endpoint.
     */
    protected void enableKey(final OtaKeyRequest request, final EnableKeyCallback enableKeyCallback) {
        int i = opIndex;
        int i1 = (i & 0x2f) + (i | 0x2f);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if ((request != null ? 4 : 73) != 73) {
            int i3 = opCounter;
            int i4 = (i3 ^ 0x41 | i3 & 0x41) << 1;
            int i5 = -(~i3 & 0x41 | i3 & ~0x41);
            int i6 = (i4 & i5) + (i5 | i4);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            if (request.isValid()) {
                mApi.enableKey(new SdkKeyRequest(request), new EnableKeyApiCallback(this, enableKeyCallback));
                int i8 = opIndex;
                int i9 = i8 & 0x75;
                int i10 = i8 ^ 0x75 | i9;
                int i11 = (i9 & i10) + (i10 | i9);
                opCounter = i11 % 128;
                int i12 = i11 % 2;
                return;
            }
        }
        String str;
        if (request == null) {
            int i3 = opCounter;
            int i4 = (i3 | 0x77) << 1;
            int i5 = -(~i3 & 0x77 | i3 & ~0x77);
            int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            str = "OtaKeyRequest object cannot be null";
        } else {
            int i3 = opCounter;
            int i4 = ((i3 | 0x26) << 1) - (i3 ^ 0x26);
            int i5 = (i4 & ~0) + (i4 | 0xffffffff);
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            str = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(str);
    }

    /**
     * Same checks as createKey, but fetches a single key.
     */
    protected void getKey(final OtaKeyRequest request, final GetKeyCallback getKeyCallback) {
        int i = opIndex;
        int i1 = i & 0x5b;
        int i2 = i | 0x5b;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        opCounter = i3 % 128;
        int i4 = i3 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if ((request != null ? 0 : 1) != 1) {
            // opIndex becomes opCounter + 41. For example, 50 gives 91.
            int i5 = opCounter + 41;
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            if (request.isValid()) {
                mApi.getKey(new SdkKeyRequest(request), new GetKeyApiCallback(this, getKeyCallback));
                int i7 = opIndex;
                int i8 = (i7 ^ 0x4e) + ((i7 & 0x4e) << 1) - 0 - 1;
                opCounter = i8 % 128;
                int i9 = i8 % 2;
                return;
            }
        }
        String str;
        if (request == null) {
            int i5 = opCounter + 41;
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            str = "OtaKeyRequest object cannot be null";
        } else {
            int i5 = opIndex;
            int i6 = i5 & 0x1f;
            int i7 = (i5 | 0x1f) & ~i6;
            int i8 = -(-(i6 << 1));
            int i9 = (i7 ^ i8) + ((i7 & i8) << 1);
            opCounter = i9 % 128;
            int i10 = i9 % 2;
            str = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(str);
    }

    /**
     * Only authentication is checked, since there is no request to validate.
     */
    protected void getKeys(final GetKeysCallback getKeysCallback) {
        int i = opIndex;
        int i1 = i & 0x2b;
        int i2 = i1 - ~-(-(i ^ 0x2b | i1)) - 1;
        opCounter = i2 % 128;
        notAuthenticated: {
            if ((i2 % 2 == 0 ? 0 : 1) != 0) {
                boolean authenticated = getSecurityManager().isAuthenticated();
                int i3 = 38 / 0;
                if (!authenticated) {
                    break notAuthenticated;
                }
            } else if (!getSecurityManager().isAuthenticated()) {
                break notAuthenticated;
            }
            mApi.getKeys(new GetKeysApiCallback(this, getKeysCallback));
            int i3 = opIndex;
            int i4 = i3 & 0xb;
            int i5 = i4 + (i3 ^ 0xb | i4);
            opCounter = i5 % 128;
            if ((i5 % 2 != 0 ? 75 : 36) != 75) {
                return;
            }
            int length = ((Object[]) null).length;
            return;
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Callback type with a single method, execute2.
     */
    public abstract static class Callback2 {
        public abstract void execute2();
    }

    /**
     * Delivers an API error to the caller on the main thread. ACCESS_DENIED and
     * ERROR_INVALID_AUTH_API_KEY first reset the SDK values; every other code leaves them as they
     * are.
     */
    final void dispatchApiFailure(final ApiErrorCallback apiErrorCallback, final HttpStatus httpStatus, final ApiCode apiCode) {
        int i = opIndex;
        int i1 = ((i | 0x16) << 1) - (i ^ 0x16);
        int i2 = (i1 & ~0) + (i1 | 0xffffffff);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        skipReset: {
            // Any other code falls through to the second comparison. Only a code matching neither
            // leaves skipReset before the reset.
            if ((apiCode != ApiCode.ACCESS_DENIED ? 1 : 0) == 1) {
                int i4 = opIndex;
                int i5 = i4 & 0x4b;
                int i6 = (i4 | 0x4b) & ~i5;
                int i7 = i5 << 1;
                int i8 = (i6 ^ i7) + ((i6 & i7) << 1);
                opCounter = i8 % 128;
                if ((i8 % 2 != 0 ? 0 : 1) != 1) {
                    ApiCode invalidKeyCode = ApiCode.ERROR_INVALID_AUTH_API_KEY;
                    int i9 = 11;
                    int i11 = 11 / 0;
                    int i10 = apiCode == invalidKeyCode ? 80 : i9;
                    if (i10 != 80) {
                        break skipReset;
                    }
                } else if ((apiCode == ApiCode.ERROR_INVALID_AUTH_API_KEY ? 14 : 63) == 63) {
                    break skipReset;
                }
            }
            // Runs on the calling thread before the callback is posted, so the reset is already
            // done when the callback runs.
            resetSdkValues();
            int i4 = opCounter + 59;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
        }
        // With a null callback, the error is dropped after any reset.
        if (apiErrorCallback != null) {
            mainThread.post(new Runnable() {
                @Override public void run() {
                    // Status and code are passed through unchanged.
                    apiErrorCallback.onApiError(httpStatus, apiCode);
                }
            });
            int i4 = opCounter;
            int i5 = i4 & 0x55;
            int i6 = -(-(i4 ^ 0x55 | i5));
            int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
            opIndex = i7 % 128;
            int i8 = i7 % 2;
        }
        int i4 = opCounter;
        int i5 = (i4 ^ 0x39) + ((i4 & 0x39) << 1);
        opIndex = i5 % 128;
        if ((i5 % 2 == 0 ? 28 : 32) != 28) {
            return;
        }
        ((CalleBexService2) null).superHashCode();
    }

}
