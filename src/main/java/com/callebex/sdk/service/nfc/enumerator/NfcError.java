/*
 * The failures the last-NFC-data callback can report.
 */
package com.callebex.sdk.service.nfc.enumerator;

public enum NfcError {
    FEATURE_NOT_AVAILABLE,
    NO_OPERATION
}
