// Stand-in for the CalleBex key server client's answer callback (com.callebex.sdk.api): one of the
// two is called once per request, on the client's network thread.
package com.callebex.sdk.api;

import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

public interface ResultCallback {

    void success(Object result);

    void failure(HttpStatus httpStatus, ApiCode apiCode);
}
