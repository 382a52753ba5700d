package com.callebex.sdk.database.service;

/**
 * The service's handle on the stored vehicle syntheses (read through ActiveAndroid queries).
 */
public class VehicleSynthesisService {
}
