package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's EventChannel. The native side sets its StreamHandler; the Flutter side (a
 * test, the start) listens on a channel of the same name with its own EventSink.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void listen(Object arguments, EventSink events) {
        ((StreamHandler) messenger.getHandler(name)).onListen(arguments, events);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's EventSink also has error and endOfStream; only success exists here.
     */
    public interface EventSink {
        void success(Object event);
    }
}
