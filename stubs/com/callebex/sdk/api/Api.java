// Stand-in for the CalleBex key server and its client (com.callebex.sdk.api.Api): the server is
// kept in memory, shared by every Api of the process. The app's backend grants keys to a device
// token (grantKey); a session opened with that token gets a bearer access token, which this client
// keeps in the SDK's SecurityManager; keys hand out tokens for the vehicle's box; synced
// syntheses become the vehicle's server synthesis. Answers come on one background thread, like
// network replies.
package com.callebex.sdk.api;

import android.content.Context;

import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.api.dto.request.SdkVehicleRequest;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.api.dto.rest.RestVehicle;
import com.callebex.sdk.api.dto.rest.RestVehicleSynthesis;
import com.callebex.sdk.api.dto.rest.RestVirtualKey;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.object.DoorsState;

import org.joda.time.DateTime;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Api {

    private static final ExecutorService network = Executors.newSingleThreadExecutor();
    private static final SecureRandom random = new SecureRandom();
    /** Granted keys by otaId. */
    private static final Map<Long, Grant> keys = new LinkedHashMap<>();
    private static final Map<String, RestVehicle> vehicles = new LinkedHashMap<>();
    private static final Map<String, RestVehicleSynthesis> syntheses = new HashMap<>();
    /** Open sessions: access token -> device token. */
    private static final Map<String, String> sessions = new HashMap<>();

    private int connectTimeout = 10;
    private int readTimeout = 20;

    /** One client of the in-memory server; the environment names no other server here. */
    public Api(Context context, Url url) {
    }

    /** The app's backend gives the device behind deviceToken a key on a vehicle, for [begin, end]. */
    public static synchronized void grantKey(String deviceToken, long otaId, String vin, String bluetoothName,
                                             String bluetoothMac, DateTime begin, DateTime end) {
        RestVehicle vehicle = vehicles.get(vin);
        if (vehicle == null) {
            vehicle = new RestVehicle();
            vehicle.vin = vin;
            vehicle.otaId = (long) vehicles.size() + 1;
            vehicle.enabled = true;
            vehicles.put(vin, vehicle);
        }
        keys.put(otaId, new Grant(deviceToken, otaId, vehicle, bluetoothName, bluetoothMac, begin, end));
    }

    /** Forgets every key, vehicle, synthesis and session. */
    public static synchronized void reset() {
        keys.clear();
        vehicles.clear();
        syntheses.clear();
        sessions.clear();
    }

    public void configureNetworkTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void openSession(SdkSessionRequest request, ResultCallback callback) {
        answer(callback, () -> {
            String device = request.getDeviceToken();
            if (device == null || device.isEmpty()) {
                throw new Failure(HttpStatus.BAD_REQUEST, ApiCode.INVALID_REQUEST);
            }
            boolean known = false;
            for (Grant g : keys.values()) {
                known |= g.deviceToken.equals(device);
            }
            if (!known) {
                throw new Failure(HttpStatus.UNAUTHORIZED, ApiCode.ERROR_INVALID_AUTH_API_KEY);
            }
            String accessToken = hex(16);
            sessions.put(accessToken, device);
            SecurityManager securityManager = new SecurityManager();
            securityManager.setAccessToken(accessToken);
            securityManager.setAuthenticated(true);
            return accessToken;
        });
    }

    public void getKeys(ResultCallback callback) {
        answer(callback, () -> {
            String device = device();
            List<RestKey> result = new ArrayList<>();
            for (Grant g : keys.values()) {
                if (g.deviceToken.equals(device) && !g.ended) {
                    result.add(g.toRest(null));
                }
            }
            return result;
        });
    }

    public void getKey(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> grant(request).toRest(null));
    }

    /** The device takes a granted key as its own: the same answer as getKey. */
    public void createKey(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> grant(request).toRest(null));
    }

    public void updateKey(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> grant(request).toRest(null));
    }

    /** Enables the key and hands out one token. */
    public void enableKey(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> {
            Grant g = grant(request);
            g.enabled = true;
            return g.toRest(g.issue(1));
        });
    }

    /** Hands out three more tokens of an enabled key. */
    public void generateTokens(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> {
            Grant g = grant(request);
            if (!g.enabled) {
                throw new Failure(HttpStatus.BAD_REQUEST, ApiCode.INVALID_REQUEST);
            }
            return g.toRest(g.issue(3));
        });
    }

    /** Ends the key: the server lists it no more. */
    public void endKey(SdkKeyRequest request, ResultCallback callback) {
        answer(callback, () -> {
            Grant g = grant(request);
            g.ended = true;
            return g.toRest(null);
        });
    }

    public void getVehicles(SdkVehicleRequest request, ResultCallback callback) {
        answer(callback, () -> {
            String device = device();
            Map<String, RestVehicle> own = new LinkedHashMap<>();
            for (Grant g : keys.values()) {
                if (g.deviceToken.equals(device) && !g.ended) {
                    own.put(g.vehicle.vin, g.vehicle);
                }
            }
            List<RestVehicle> all = new ArrayList<>(own.values());
            int from = Math.min(all.size(), request.getPage() * request.getSize());
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + request.getSize())));
        });
    }

    /** The server's UTC time for the key's box: the box's random, then 8 hex digits of epoch seconds. */
    public void getSecuredRtcTime(Long keyOtaId, String boxRandom, ResultCallback callback) {
        answer(callback, () -> {
            Grant g = keys.get(keyOtaId);
            if (g == null || !g.deviceToken.equals(device()) || g.ended) {
                throw new Failure(HttpStatus.NOT_FOUND, ApiCode.KEY_NOT_FOUND);
            }
            return boxRandom + String.format("%08x", System.currentTimeMillis() / 1000);
        });
    }

    /** Takes the device's raw syntheses; the newest of each vehicle becomes its server synthesis. */
    public void syncVehicleData(List<String> rawSyntheses, ResultCallback callback) {
        answer(callback, () -> {
            device();
            for (String raw : rawSyntheses) {
                Synthesis s = new Synthesis(raw);
                RestVehicleSynthesis known = s.isSynthesisValid() ? syntheses.get(s.getVin()) : null;
                if (!s.isSynthesisValid() || (known != null && !known.lastCaptureDate.isBefore(s.getDate()))) {
                    continue;
                }
                RestVehicleSynthesis rest = new RestVehicleSynthesis();
                rest.lastCaptureDate = s.getDate();
                rest.doorsState = s.isDoorsLocked() ? DoorsState.LOCKED : DoorsState.ALL_UNLOCKED;
                rest.engineRunning = s.isEngineRunning();
                rest.mileage = s.getMileageCurrent();
                rest.lastMileageCaptureDate = s.getDate();
                rest.energyLevel = s.getEnergyCurrent();
                rest.lastEnergyCaptureDate = s.getDate();
                syntheses.put(s.getVin(), rest);
            }
            return rawSyntheses.size();
        });
    }

    private void answer(ResultCallback callback, Callable<Object> request) {
        network.execute(() -> {
            Object result;
            synchronized (Api.class) {
                try {
                    result = request.call();
                } catch (Failure f) {
                    callback.failure(f.status, f.code);
                    return;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            callback.success(result);
        });
    }

    /** The device of the session whose access token the client holds. */
    private static String device() throws Failure {
        String device = sessions.get(new SecurityManager().getAccessToken());
        if (device == null) {
            throw new Failure(HttpStatus.UNAUTHORIZED, ApiCode.ACCESS_DENIED);
        }
        return device;
    }

    private static Grant grant(SdkKeyRequest request) throws Failure {
        Grant g = keys.get(request.getOtaId());
        if (g == null || !g.deviceToken.equals(device()) || g.ended) {
            throw new Failure(HttpStatus.NOT_FOUND, ApiCode.KEY_NOT_FOUND);
        }
        return g;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static final class Failure extends Exception {
        final HttpStatus status;
        final ApiCode code;

        Failure(HttpStatus status, ApiCode code) {
            this.status = status;
            this.code = code;
        }
    }

    private static final class Grant {
        final String deviceToken;
        final long otaId;
        final RestVehicle vehicle;
        final String bluetoothName;
        final String bluetoothMac;
        final DateTime begin;
        final DateTime end;
        boolean enabled;
        boolean ended;
        int issued;

        Grant(String deviceToken, long otaId, RestVehicle vehicle, String bluetoothName, String bluetoothMac,
              DateTime begin, DateTime end) {
            this.deviceToken = deviceToken;
            this.otaId = otaId;
            this.vehicle = vehicle;
            this.bluetoothName = bluetoothName;
            this.bluetoothMac = bluetoothMac;
            this.begin = begin;
            this.end = end;
        }

        /** count new tokens: tokenPart1 carries the key id and its window, tokenPart2 is random. */
        List<RestVirtualKey> issue(int count) {
            List<RestVirtualKey> tokens = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                RestVirtualKey t = new RestVirtualKey();
                t.index = ++issued;
                t.t2 = t.index;
                t.tokenPart1 = String.format("%016x%08x%08x", otaId, begin.getMillis() / 1000, end.getMillis() / 1000);
                t.tokenPart2 = hex(16);
                t.random = hex(8);
                t.bluetoothName = bluetoothName;
                t.bluetoothMacAddress = bluetoothMac;
                tokens.add(t);
            }
            return tokens;
        }

        RestKey toRest(List<RestVirtualKey> tokens) {
            RestKey k = new RestKey();
            k.otaId = otaId;
            k.beginDate = begin;
            k.endDate = end;
            k.vehicle = vehicle;
            k.vehicleSynthesis = syntheses.get(vehicle.vin);
            k.virtualKeys = tokens;
            k.virtualKey = tokens != null && tokens.size() == 1 ? tokens.get(0) : null;
            return k;
        }
    }
}
