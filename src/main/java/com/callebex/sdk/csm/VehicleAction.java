package com.callebex.sdk.csm;

/**
 * The actions a CSM performs. The ordinal is the action's code on the wire.
 */
public enum VehicleAction {
    UNLOCK_DOORS,
    UNLOCK_DOORS_NO_AUTH_START,
    LOCK_DOORS,
    DISABLE_ENGINE,
    ENABLE_ENGINE,
    UNNAMED_ACTION_ONE,
    UNNAMED_ACTION_TWO,
    UNNAMED_ACTION_THREE,
    UNNAMED_ACTION_FOUR,
    UNNAMED_ACTION_FIVE,
    UNNAMED_ACTION_SIX
}
