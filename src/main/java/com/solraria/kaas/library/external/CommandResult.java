/*
 * Lists the outcomes of sendCommand, each with a fixed readable description; isSuccessful is true
 * for SUCCESS alone.
 */
package com.solraria.kaas.library.external;

/** The vehicle's answer to a command. */
public enum CommandResult {
    SUCCESS("The vehicle did the command"),
    NOT_CONNECTED("Not connected to the vehicle"),
    COMMAND_NOT_ALLOWED("The virtual key does not allow this command"),
    KEY_REJECTED("The vehicle rejected the virtual key"),
    START_TIME_ERROR("The vehicle's time is before the virtual key's validity"),
    END_TIME_ERROR("The vehicle's time is after the virtual key's validity");

    private final String description;

    CommandResult(String description) {
        this.description = description;
    }

    /**
     * Every other constant counts as a failure, including NOT_CONNECTED and COMMAND_NOT_ALLOWED,
     * which KAAS returns without using the link.
     */
    public boolean isSuccessful() {
        return this == SUCCESS;
    }

    public String getDescription() {
        return description;
    }
}
