/*
 * Pushes native events to Dart over an event channel, each wrapped as a map with "method" and
 * "data" keys.
 */
package cn.mp365.flutter;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Native To Flutter方法名配置（由Native主动调用Flutter方法）
 */
public class NativeToFlutter implements EventChannel.StreamHandler {

    public NativeToFlutter(BinaryMessenger binaryMessenger, String channel) {
        EventChannel eventChannel = new EventChannel(binaryMessenger, channel);
        eventChannel.setStreamHandler(this);
    }

    /**
     * Null until Dart starts listening; sendMessageToFlutter silently drops messages while it is
     * null.
     */
    public EventChannel.EventSink eventSink;


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
        // Sends a first message so the Dart side can confirm the stream is connected.
        sendMessageToFlutter("message", "native发送给Flutter的消息->>>监听成功");
    }

    @Override
    public void onCancel(Object arguments) {

    }

    // 原生调用Flutter
    public void sendMessageToFlutter(String method, Object data) {
        if (eventSink != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("method", method);
            resultMap.put("data", data);
            eventSink.success(resultMap);
        }
    }
}
