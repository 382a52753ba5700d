/*
 * Failure hook the key and vehicle API callbacks share: HTTP status plus server ApiCode.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface ApiErrorCallback {
    void onApiError(HttpStatus httpStatus, ApiCode apiCode);
}
