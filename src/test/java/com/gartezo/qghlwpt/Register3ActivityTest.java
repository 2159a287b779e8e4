/*
 * Checks the last registration step. It logs in with the stored name and the pass extra, saving
 * isLogin and LoginToken. It then counts down in tv_num and opens MainActivity with only
 * FLAG_ACTIVITY_CLEAR_TOP set. That happens when the count reaches 0, or at once on the back
 * button or the back key.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Register3ActivityTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private Register3Activity launch(String name) {
        SPUtils.put(app, "name", name);
        // The phone varies with the name's length, so reg3 and reg3back get distinct numbers on
        // the shared server.
        server.createAccount(name, "13800000" + name.length(), "abc123");
        Intent intent = new Intent(app, Register3Activity.class).putExtra("pass", "abc123");
        return Robolectric.buildActivity(Register3Activity.class, intent).setup().get();
    }

    private static void assertOpenedMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Comparing getFlags with assertEquals demands that no other flag be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void logsInAndOpensMainAfterFiveSeconds() throws Exception {
        Register3Activity activity = launch("reg3");
        await(() -> (boolean) SPUtils.get(app, "isLogin", false));
        assertFalse(((String) SPUtils.get(app, "LoginToken", "")).isEmpty());

        TextView tvNum = activity.findViewById(R.id.tv_num);
        int started = Integer.parseInt(tvNum.getText().toString());
        // 2.1 seconds must lower the count but must not start anything yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(Integer.parseInt(tvNum.getText().toString()) < started);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Three more seconds bring the count to 0 and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", tvNum.getText().toString());
        assertOpenedMain(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backButtonAndKeyOpenMainAtOnce() {
        Register3Activity activity = launch("reg3back");
        activity.findViewById(R.id.btn_back).performClick();
        assertOpenedMain(shadowOf(activity).getNextStartedActivity());
        // onKeyDown must consume the back key and open MainActivity again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertOpenedMain(shadowOf(activity).getNextStartedActivity());
    }
}
