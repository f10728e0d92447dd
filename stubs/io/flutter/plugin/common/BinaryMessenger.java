package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's BinaryMessenger: messages stay in memory, a channel's name leads to the
 * handler that was set on it (a MethodCallHandler or a StreamHandler).
 */
public class BinaryMessenger {
    /**
     * Handlers are kept as plain objects with no byte encoding, unlike Flutter's interface.
     */
    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    Object getHandler(String channel) {
        return handlers.get(channel);
    }
}
