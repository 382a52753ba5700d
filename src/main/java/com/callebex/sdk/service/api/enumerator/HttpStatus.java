/*
 * The HTTP failure statuses an ApiErrorCallback can be given.
 */
package com.callebex.sdk.service.api.enumerator;

public enum HttpStatus {
    BAD_REQUEST,
    UNAUTHORIZED,
    NOT_FOUND
}
