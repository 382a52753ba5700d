/*
 * Runnable that reads the syntheses still marked NEW, sends their raw strings to the server in one
 * call, and marks those same rows SYNCED only after the server accepts them. Failures leave the
 * rows untouched and go to dispatchApiFailure.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the vehicle syntheses not yet synced (SyncState NEW) to the server and marks them SYNCED
 * once it has them. The callback, which may be null, hears the outcome on the main thread.
 */
final class SyncVehicleDataTask implements Runnable {

    private final CalleBexService2 service;
    private final SyncVehicleDataCallback callback;

    SyncVehicleDataTask(CalleBexService2 service, SyncVehicleDataCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The rows are read once here, and these same objects are marked later. A synthesis saved
        // after this query stays NEW and goes out with the next run.
        final List<VehicleSynthesis> syntheses = new Select().from(VehicleSynthesis.class)
                .where("SyncState = ?", SyncState.NEW.name()).execute();
        // The raw strings follow query order. When no row is NEW, an empty list is still sent.
        List<String> rawSyntheses = new ArrayList<>();
        for (VehicleSynthesis synthesis : syntheses) {
            rawSyntheses.add(synthesis.getRawSynthesis());
        }
        service.mApi.syncVehicleData(rawSyntheses, new ResultCallback() {
            @Override
            public void success(Object result) {
                // Each row is saved on its own, on whatever thread the API calls back on.
                for (VehicleSynthesis synthesis : syntheses) {
                    synthesis.setSyncState(SyncState.SYNCED);
                    synthesis.save();
                }
                if (callback != null) {
                    service.mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVehicleDataSynced();
                        }
                    });
                }
            }

            @Override
            public void failure(HttpStatus httpStatus, ApiCode apiCode) {
                // The rows keep SyncState NEW, so the next run sends them again.
                service.dispatchApiFailure(callback, httpStatus, apiCode);
            }
        });
    }
}
