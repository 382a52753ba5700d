package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

/**
 * Reads the stored vehicle data history of a key on the database thread and hands it to the
 * loader on the main thread.
 */
final class LoadVehicleDataHistoryTask implements Runnable {

    private final CalleBexService2 service;
    private final OtaKey otaKey;
    private final DataLoader<List<OtaVehicleData>> dataLoader;

    LoadVehicleDataHistoryTask(CalleBexService2 service, OtaKey otaKey, DataLoader<List<OtaVehicleData>> dataLoader) {
        this.service = service;
        this.otaKey = otaKey;
        this.dataLoader = dataLoader;
    }

    @Override
    public void run() {
        final List<OtaVehicleData> history = service.getVehicleDataHistory(otaKey);
        if (dataLoader != null) {
            service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    dataLoader.onDataLoaded(history);
                }
            });
        }
    }
}
