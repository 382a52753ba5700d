package no.obvelor.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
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
    /** The view JS renders (one at a time) and its manager. */
    public View view;
    private ViewManager viewManager;
    private final ExecutorService moduleThread = Executors.newSingleThreadExecutor();
    /** The devices that advertise, and the legacy LE scans that have seen them. */
    private final List<BluetoothDevice> advertised = new ArrayList<>();
    private Set<BluetoothAdapter.LeScanCallback> legacyScans = new HashSet<>();
    private final boolean print;

    public ReactHost(boolean print) {
        this.print = print;
        // The phone: Bluetooth LE on, location allowed; RxJava's timers run on the main looper's clock
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> MAIN_LOOPER_CLOCK);
        context.setEventEmitter(this);
        // The device's contacts: their provider and the picker activity for ACTION_PICK
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.Picker");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataScheme("content");
        pick.addDataAuthority(ContactsContract.AUTHORITY, null);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(picker, pick);
        // The user has granted the app the camera
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        HyrePackage reactPackage = new HyrePackage();
        for (NativeModule module : reactPackage.createNativeModules(context)) modules.put(module.getName(), module);
        for (ViewManager manager : reactPackage.createViewManagers(context)) viewManagers.put(manager.getName(), manager);
    }

    /** Runs RxJava's timed work on the main looper, so host.runUntil advances its time. */
    private static final Scheduler MAIN_LOOPER_CLOCK = new Scheduler() {
        @Override
        public Worker createWorker() {
            Handler handler = new Handler(Looper.getMainLooper());
            return new Worker() {
                private volatile boolean disposed;

                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    Runnable task = () -> {
                        if (!disposed) run.run();
                    };
                    handler.postAtTime(task, this, SystemClock.uptimeMillis() + unit.toMillis(delay));
                    return Disposables.fromRunnable(() -> handler.removeCallbacks(task, this));
                }

                @Override
                public void dispose() {
                    disposed = true;
                    handler.removeCallbacksAndMessages(this);
                }

                @Override
                public boolean isDisposed() {
                    return disposed;
                }
            };
        }
    };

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

    /** A device of this name near the phone advertises: LE scans, of both kinds, from now on see it. */
    public void advertise(String name) {
        int hash = name.hashCode();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
            String.format("02:00:00:%02X:%02X:%02X", hash >> 16 & 255, hash >> 8 & 255, hash & 255));
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
            .addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        advertised.add(device);
        legacyScans.clear(); // the legacy scans running now see it at the next step too
    }

    /** Legacy LE scans (BluetoothAdapter.startLeScan) started since the last step see every advertising device. */
    private void advertiseToLegacyScans() {
        if (advertised.isEmpty()) return;
        Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            if (!legacyScans.contains(scan)) for (BluetoothDevice device : advertised) scan.onLeScan(device, -60, new byte[0]);
        }
        legacyScans = scans;
    }

    /** The user turns the phone's Bluetooth off or on: the adapter's state changes and the phone broadcasts it. */
    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
            .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
        idle();
    }

    /** The activity's navigation bar hides or shows: the window's system UI visibility changes and is reported. */
    public void navigationBar(boolean hidden) {
        View decor = activity().getWindow().getDecorView();
        decor.setSystemUiVisibility(hidden ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
        decor.dispatchSystemUiVisibilityChanged(decor.getSystemUiVisibility());
        idle();
    }

    /** The device's location service (network provider on) gets a network fix. */
    public void location(double latitude, double longitude) {
        idle();
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The picker the activity started answers: the user picks a contact with this number, or cancels (null). */
    public void pickContact(String number) {
        int requestCode = shadowOf(activity()).getNextStartedActivityForResult().requestCode;
        if (number == null) {
            activityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        Intent picked = new Intent().setData(application.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact));
        activityResult(requestCode, Activity.RESULT_OK, picked);
    }

    // endregion

    // region Views

    /** JS renders a view of this manager in the activity. */
    public void createView(String manager) {
        viewManager = viewManagers.get(manager);
        view = viewManager.createView(new ThemedReactContext(context, activity()));
        idle();
    }

    public void viewProp(String name, Object value) throws ReflectiveOperationException {
        viewManager.updateProperty(view, name, value);
        idle();
    }

    /** Sends a command to the view; no arguments: null, as a command without args reaches it. */
    public void viewCommand(String command, Object... args) {
        viewManager.receiveCommand(view, command, args.length == 0 ? null : new JavaOnlyArray(Arrays.asList(args)));
        idle();
    }

    public void dropView() {
        viewManager.onDropViewInstance(view);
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
            advertiseToLegacyScans();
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

    /** Steps of a test, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and returns what any thread (a module's, the SDKs') threw uncaught meanwhile. */
    public static List<Throwable> uncaught(Steps steps) throws Exception {
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return uncaught;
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
