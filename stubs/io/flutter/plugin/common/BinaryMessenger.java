// Stand-in for the Flutter engine's messenger. Dart and the app share one process here, so
// channels register their handlers by name and no bytes are encoded.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** Channel name to its MethodChannel.MethodCallHandler or EventChannel.StreamHandler. */
    public final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
