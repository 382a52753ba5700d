/*
 * Outcome of revokeVirtualKey: OK after the backend revokes the key, NOT_FOUND when it refuses.
 */
package com.solraria.kaas.library.external;

public enum RevokeVirtualKeyResult {
    OK,
    NOT_FOUND
}
