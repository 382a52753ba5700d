package no.obvelor.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Plays the React Native host under Robolectric: the app context, one activity, the package's
 * modules and view managers, JS's calls into @ReactMethods (on a module thread of their own, with
 * arguments as JS sends them), the lifecycle and activity results, and the device events.
 */
public class ReactHost implements DeviceEventManagerModule.RCTDeviceEventEmitter {

    /** One device event as JS receives it. */
    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final Application application = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(application);
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public ActivityController<Activity> activityController;
    private final ExecutorService moduleThread = Executors.newSingleThreadExecutor();
    private final boolean print;

    public ReactHost(boolean print) {
        this.print = print;
        context.setEventEmitter(this);
        // The phone has Bluetooth LE, switched on (the CalleBex SDK and HyreOTAManager need it)
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HyrePackage reactPackage = new HyrePackage();
        for (NativeModule module : reactPackage.createNativeModules(context)) modules.put(module.getName(), module);
        for (ViewManager manager : reactPackage.createViewManagers(context)) viewManagers.put(manager.getName(), manager);
    }

    public Activity activity() {
        return activityController.get();
    }

    // region Lifecycle

    /** Creates the activity on the first call; each call resumes it. */
    public void resume() {
        if (activityController == null) activityController = Robolectric.buildActivity(Activity.class).create().start();
        activityController.resume();
        context.onHostResume(activity());
        idle();
    }

    public void pause() {
        activityController.pause();
        context.onHostPause();
        idle();
    }

    public void destroy() {
        activityController.stop().destroy();
        context.onHostDestroy();
        idle();
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        context.onActivityResult(activity(), requestCode, resultCode, data);
        idle();
    }

    // endregion

    // region JS calls

    /**
     * Calls module.method with JS arguments (given as JSON text, without the brackets) and returns
     * its promise, or null for a method without one.
     */
    public PromiseImpl call(String module, String method, String jsonArguments) throws Exception {
        return call(module, method, toList(new JSONArray("[" + jsonArguments + "]")).toArray());
    }

    public PromiseImpl call(String moduleName, String methodName, Object... jsArguments) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) throw new IllegalArgumentException("no module " + moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getAnnotation(ReactMethod.class) == null) continue;
            Class<?>[] types = method.getParameterTypes();
            boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
            if (types.length - (withPromise ? 1 : 0) != jsArguments.length) continue;
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < jsArguments.length; i++) arguments[i] = fromJs(jsArguments[i], types[i]);
            PromiseImpl promise = new PromiseImpl();
            if (withPromise) arguments[types.length - 1] = promise;
            if (print) System.out.println("call " + moduleName + "." + methodName + " " + java.util.Arrays.toString(jsArguments));
            Future<?> done = moduleThread.submit(() -> {
                method.invoke(module, arguments);
                return null;
            });
            runUntil(done::isDone, 60_000);
            done.get();
            return withPromise ? promise : null;
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName + " with " + jsArguments.length + " arguments");
    }

    /** Runs the main looper (advancing its clock) until the promise settles or maxMillis pass. */
    public PromiseImpl await(PromiseImpl promise, long maxMillis) {
        if (promise == null) {
            idle();
            return null;
        }
        runUntil(promise::isSettled, maxMillis);
        if (print) System.out.println("  -> " + promise);
        return promise;
    }

    /** Runs the main looper in steps of 10 ms of its clock until the condition holds or maxMillis pass. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long waited = 0; waited <= maxMillis; waited += 10) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object fromJs(Object value, Class<?> type) {
        if (value == JSONObject.NULL) return null;
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        return value;
    }

    private static List<Object> toList(JSONArray array) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.get(i));
        return list;
    }

    // endregion

    // region Events

    @Override
    public void emit(String eventName, Object data) {
        Event event = new Event(eventName, data instanceof com.facebook.react.bridge.ReadableMap
            ? ((com.facebook.react.bridge.ReadableMap) data).toHashMap() : data);
        events.add(event);
        if (print) System.out.println("event " + event);
    }

    public List<Event> events(String name) {
        List<Event> found = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) if (event.name.equals(name)) found.add(event);
        }
        return found;
    }

    // endregion
}
