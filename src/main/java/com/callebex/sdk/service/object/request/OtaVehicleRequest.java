package com.callebex.sdk.service.object.request;

/**
 * One page of the vehicles this device has keys for.
 */
public final class OtaVehicleRequest {

    private final int page;
    private final int size;

    public OtaVehicleRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public boolean isValid() {
        return page >= 0 && size > 0;
    }
}
