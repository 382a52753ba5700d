/*
 * Receives a list of OtaKey results, or an API error otherwise.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;
import java.util.List;

public interface GetKeysCallback extends ApiErrorCallback {
    void onGetKeys(List<OtaKey> keys);
}
