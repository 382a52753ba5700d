package com.callebex.sdk.database.service;

/**
 * The service's handle on the vehicles' last syntheses (read through ActiveAndroid queries).
 */
public class LastVehicleSynthesisService {
}
