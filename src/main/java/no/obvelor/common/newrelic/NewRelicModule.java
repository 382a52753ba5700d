/*
 * Lets JavaScript record one New Relic custom event named "RNError" for each logSend call. A null
 * or empty stack, name or message is replaced by a fixed placeholder text, and a "platform" entry
 * of "android" is added.
 */
package no.obvelor.common.newrelic;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.newrelic.agent.android.NewRelic;

import java.util.HashMap;
import java.util.Map;

public class NewRelicModule extends ReactContextBaseJavaModule {

  public NewRelicModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "NewRelicModule";
  }

  @ReactMethod
  public void logSend(String logLevel, String name, String message, String stack) {
    Map<String, Object> map = new HashMap<>();
    if(stack != null && stack.length() > 0) {
      map.put("stack", stack);
    } else {
      map.put("stack", "No Trace");
    }
    if(name != null && name.length()> 0) {
      map.put("name", name);
    } else {
      map.put("name", "No Name");
    }
    if(message != null && message.length() > 0) {
      map.put("message", message);
    } else {
      map.put("message", "No Message");
    }

    // logLevel is passed through without any check, so a null value goes into the map as is.
    map.put("logLevel", logLevel);
    map.put("platform", "android");
    NewRelic.recordCustomEvent("RNError", map);
  }
}
