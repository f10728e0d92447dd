/*
 * A Robolectric shadow that replaces four static MobclickAgent methods. Each call appends one
 * line, "method argument", to a static list, so a test can compare the whole sequence as one
 * string. The list outlives a single test, which is why tests clear it before they check it.
 */
package cn.mp365;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records what the app hands to Umeng's MobclickAgent, whose reports leave the device encrypted.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * An event map is printed with its toString, for example "onEventObject add_cart {goodsId=9}".
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onPageStart(String pageName) {
        calls.add("onPageStart " + pageName);
    }

    @Implementation
    protected static void onPageEnd(String pageName) {
        calls.add("onPageEnd " + pageName);
    }

    @Implementation
    protected static void onEventObject(Context context, String eventId, Map<String, Object> event) {
        calls.add("onEventObject " + eventId + " " + event);
    }

    @Implementation
    protected static void onProfileSignIn(String userId) {
        calls.add("onProfileSignIn " + userId);
    }
}
