package no.obvelor.common.otasdk;

/**
 * Holds the OTA module that the CalleBex SDK's Bluetooth state and action events are passed on to.
 */
public class BTReceiver {

    private static OtaSDKModule sdkModule;

    public static void setSdkModule(OtaSDKModule module) {
        sdkModule = module;
    }
}
