/*
 * Stands in for the Dart side of MainActivity under Robolectric. The constructor resets static app
 * state, builds and creates the activity, and takes the binary messenger of its Flutter engine.
 * listen() then registers a sink on NativeToFlutter that collects every event map and only
 * afterwards starts and resumes the activity. call() sends a method on FlutterToNative and idles
 * the main looper so the reply is captured, and take() polls the collected events for one method.
 * The intent constructor leaves listening to the test, so a test can check what native does before
 * Flutter listens.
 */
package cn.mp365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import androidx.core.content.FileProvider;

import cn.mp365.activity.MainActivity;
import cn.mp365.constant.FlutterConstant;
import cn.mp365.third.presenter.PayPresenter;
import cn.mp365.third.presenter.UnifyPayPresenter;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the Flutter side under Robolectric: starts MainActivity as Android does, listens on
 * NativeToFlutter and calls methods on FlutterToNative with their text under the key "param".
 */
public class FlutterSide {
    /**
     * Returned by call() when native reports notImplemented, so a test can tell it apart from
     * null, which means no reply arrived.
     */
    public static final Object NOT_IMPLEMENTED = "not implemented";

    public final ActivityController<MainActivity> controller;
    /**
     * Every event received, oldest first; take() removes the ones it returns and tests may clear
     * the list.
     */
    public final List<Map<?, ?>> events = new ArrayList<>();
    private final BinaryMessenger messenger;

    /** Started from the launcher, listening on NativeToFlutter. */
    public FlutterSide() {
        this(launchIntent());
        listen();
    }

    /** Created with the given intent; not yet listening, nor started. */
    public FlutterSide(Intent intent) {
        newProcess();
        // Only create() runs here; start() and resume() come in listen(), after the sink is in
        // place.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        // Both channels below are opened on this messenger.
        messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** The app's singletons as a new process has them; Robolectric keeps them from test to test. */
    private static void newProcess() {
        try {
            // Sets the static field named payPresenter to null in both classes, so a test never
            // sees an instance left by an earlier one.
            for (Class<?> singleton : new Class<?>[]{PayPresenter.class, UnifyPayPresenter.class}) {
                Field field = singleton.getDeclaredField("payPresenter");
                field.setAccessible(true);
                field.set(null, null);
            }
            // Clearing the map drops any path strategies built for an earlier test's directories.
            Field pathStrategies = FileProvider.class.getDeclaredField("sCache"); // 每个测试的文件目录不同
            pathStrategies.setAccessible(true);
            ((Map<?, ?>) pathStrategies.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into a failed test rather than a silently kept
            // singleton.
            throw new AssertionError(e);
        }
    }

    private static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the launcher would send for this package, so the default constructor starts
        // the app the way the home screen does.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public FlutterSide listen() {
        new EventChannel(messenger, FlutterConstant.CHANNEL_TO_FLUTTER).listen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                // Each event is cast to a map; an event of another type would fail the cast.
                events.add((Map<?, ?>) event);
            }
        });
        // Returns this so construction and listening can be chained, as in new
        // FlutterSide(intent).listen().
        controller.start().resume();
        return this;
    }

    /** Calls a method on FlutterToNative and returns its reply, NOT_IMPLEMENTED, or null for none. */
    public Object call(String method, String param) {
        // A one-slot array lets the anonymous callback store the reply; it stays null if no
        // callback runs before idle() returns.
        final Object[] reply = {null};
        new MethodChannel(messenger, FlutterConstant.CHANNEL_TO_NATIVE).invokeMethod(method,
                Collections.singletonMap("param", param), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = NOT_IMPLEMENTED;
                    }
                });
        // Runs the tasks queued on the main looper so a reply posted there is caught; a reply that
        // comes later from background work is missed and the result is null.
        idle();
        return reply[0];
    }

    /** Waits up to ten seconds for the next event of that method on NativeToFlutter and takes its data. */
    public Object take(String method) throws InterruptedException {
        // 200 rounds of about 50 ms give the ten seconds; each round scans oldest first, so the
        // earliest matching event is taken and others stay queued.
        for (int wait = 0; wait < 200; wait++) {
            for (int i = 0; i < events.size(); i++) {
                if (method.equals(events.get(i).get("method"))) {
                    // Removing the event makes the next take() of the same method return the next
                    // one.
                    return events.remove(i).get("data");
                }
            }
            run(50);
        }
        // The message lists the events still queued, to show what did arrive.
        throw new AssertionError("Flutter received no " + method + " in " + events);
    }

    /** Lets the main looper and background work run for about that long. */
    public static void run(long millis) throws InterruptedException {
        // Each round moves Robolectric's clock 10 ms and also sleeps 10 ms of real time so
        // background threads progress; the body always runs once, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
