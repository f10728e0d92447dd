/*
 * Runs the app by hand: it starts MainActivity through FlutterSide with the app's logs on standard
 * output. It then calls the method named by the system property method with param as its text and
 * prints the reply, or otherwise gives the link property to the activity as a new intent. After
 * about three seconds it prints every event native sent to Flutter. When both properties are set,
 * method wins and the link is ignored.
 */
package cn.mp365;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as Android starts it and plays the Flutter side.
 * Not part of the suite's default run; see README.md:
 * mvn test -Dtest=Start -Dmethod=NAME [-Dparam=TEXT]  or  mvn test -Dtest=Start -Dlink=mp365://...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out; // the app's logs
        FlutterSide flutter = new FlutterSide();
        String method = System.getProperty("method");
        String link = System.getProperty("link");
        if (method != null) {
            System.out.println("reply to " + method + ": " + flutter.call(method, System.getProperty("param")));
        } else if (link != null) {
            flutter.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        // Three seconds let background work and delayed events arrive before printing.
        FlutterSide.run(3000);
        for (Object event : flutter.events) {
            System.out.println("NativeToFlutter: " + event);
        }
    }
}
