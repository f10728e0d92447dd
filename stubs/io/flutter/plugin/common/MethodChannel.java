package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's MethodChannel. The native side sets its handler; the Flutter side (a test,
 * the start) calls invokeMethod on a channel of the same name, and the call reaches that handler.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /**
     * Runs this channel's own handler synchronously; Flutter's sends the call across to the Dart
     * side.
     */
    public void invokeMethod(String method, Object arguments, Result result) {
        MethodCallHandler handler = (MethodCallHandler) messenger.getHandler(name);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
