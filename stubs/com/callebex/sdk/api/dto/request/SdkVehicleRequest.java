// Stand-in for the CalleBex key server client's vehicle list request (com.callebex.sdk.api).
package com.callebex.sdk.api.dto.request;

public class SdkVehicleRequest {

    private int page;
    private int size;

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
