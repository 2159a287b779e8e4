/*
 * Robolectric tests of how StartActivity routes at launch. With no saved login, it opens
 * MainActivity after about two seconds. With a saved login, the result depends on what the test
 * server says about the stored token. launchLoggedIn writes isLogin and LoginToken through SPUtils
 * before setup() drives the activity's lifecycle, so the activity sees them from its first
 * callback. Every case ends in assertOpenedMain, which needs the started intent to name
 * MainActivity and the activity to be finishing.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private StartActivity launchLoggedIn(String token) {
        SPUtils.put(app, "isLogin", true);
        SPUtils.put(app, "LoginToken", token);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static void assertOpenedMain(StartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLoginOpensMainAfterTwoSeconds() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The two idle steps bracket the delay. After 1900 ms nothing has started, and after 2100
        // ms MainActivity has, so the switch happens between those points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpenedMain(activity);
    }

    @Test
    public void liveTokenIsRenewed() throws Exception {
        server.createAccount("start1", "13800000001", "abc123");
        String token = server.login("start1", "abc123");
        StartActivity activity = launchLoggedIn(token);
        await(activity::isFinishing);
        assertOpenedMain(activity);
        String renewed = (String) SPUtils.get(app, "LoginToken", "");
        // A live token is replaced, not kept. The value stored after the check must differ from
        // the one login returned.
        assertNotEquals(token, renewed);
        assertFalse(renewed.isEmpty());
        assertTrue((boolean) SPUtils.get(app, "isLogin", false));
    }

    @Test
    public void deadTokenLogsOutButServerDownKeepsTheLogin() throws Exception {
        // "dead" was never issued by the server, so the check rejects it. The login flag is then
        // cleared and the server's message is shown as a toast.
        StartActivity activity = launchLoggedIn("dead");
        await(activity::isFinishing);
        assertOpenedMain(activity);
        assertFalse((boolean) SPUtils.get(app, "isLogin", false));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // With the server stopped, a failed connection must leave isLogin and the token untouched
        // and report the connection error in a toast.
        server.stop();
        try {
            activity = launchLoggedIn("any");
            await(activity::isFinishing);
            assertOpenedMain(activity);
            assertTrue((boolean) SPUtils.get(app, "isLogin", false));
            assertEquals("any", SPUtils.get(app, "LoginToken", ""));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        } finally {
            // Runs in finally, so it still happens when an assertion above fails.
            startServer();
        }
    }
}
