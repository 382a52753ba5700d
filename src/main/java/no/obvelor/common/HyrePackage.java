/*
 * Registers the app's native code with React Native: createNativeModules builds six modules, each
 * given the same ReactApplicationContext, and createViewManagers builds the one camera view
 * manager. Both methods fill a new list on each call, so every call yields new module and manager
 * instances.
 */
package no.obvelor.common;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import no.obvelor.common.camera.HyreCameraManager;
import no.obvelor.common.contacts.ContactsModule;
import no.obvelor.common.kaas.HyreKaasModule;
import no.obvelor.common.location.FusedLocationModule;
import no.obvelor.common.newrelic.NewRelicModule;
import no.obvelor.common.otasdk.OtaSDKModule;
import no.obvelor.common.safearea.SafeAreaModule;

/**
 * The app's native modules and view managers, as React Native asks for them.
 */
public class HyrePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new SafeAreaModule(reactContext));
        modules.add(new FusedLocationModule(reactContext));
        modules.add(new ContactsModule(reactContext));
        modules.add(new NewRelicModule(reactContext));
        modules.add(new HyreKaasModule(reactContext));
        // OtaSDKModule gets only the context here; the SDK service it drives is set separately
        // through setOtaSdk, once MainApplication's bound service connects.
        modules.add(new OtaSDKModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new HyreCameraManager());
        return managers;
    }
}
