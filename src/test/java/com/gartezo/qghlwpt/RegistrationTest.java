/*
 * Walks a new account through all three registration steps against the local server. Each step's
 * activity is built from the intent the previous one started. Along the way the test checks what
 * reaches the server and SPUtils. The waits use await, because replies arrive from xUtils threads
 * and must be let through to the main thread.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Steps 1 to 3 as a new user walks them, the stand-in's session carried by xUtils' cookies. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Package-private so that the other registration tests reuse it through a static import.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next started intent off the queue and asserts its target class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void newAccountThroughAllThreeSteps() throws Exception {
        // Granted before launch; the picture image is then expected to load on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ImageView picture = step1.findViewById(R.id.img_tupian);
        await(() -> picture.getDrawable() != null);
        // Clicking the image must fetch a new code: the wait ends only when the server's last code
        // differs and the image is enabled again.
        String first = server.lastPictureCode();
        picture.performClick();
        await(() -> !first.equals(server.lastPictureCode()) && picture.isEnabled());

        type(step1, R.id.edt_name, "xiaoming");
        type(step1, R.id.edt_pas, "abc123");
        type(step1, R.id.edt_pas2, "abc123");
        type(step1, R.id.edt_phone, "13912345678");
        // Types the code the server issued last, after the refresh.
        type(step1, R.id.edt_tupian, server.lastPictureCode());
        Button btnNum = step1.findViewById(R.id.btn_num);
        btnNum.performClick();
        // The countdown suffix appears, and the button stays disabled while it runs.
        await(() -> btnNum.getText().toString().endsWith("s后重新发送"));
        assertFalse(btnNum.isEnabled());
        type(step1, R.id.edt_num, server.smsCode("13912345678"));
        ((CheckBox) step1.findViewById(R.id.checkBox)).setChecked(true);
        step1.findViewById(R.id.btn_register).performClick();
        await(() -> shadowOf(step1).peekNextStartedActivity() != null);
        Intent toStep2 = next(step1, Register2Activity.class);
        assertEquals("xiaoming", SPUtils.get(app, "name", ""));
        // Only the name is saved to preferences; a null default returns null, so no pass key
        // exists.
        assertNull(SPUtils.get(app, "pass", null));
        // 90 seconds of main-looper time outlast the countdown, which must restore the button's
        // text and enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("获取验证码", btnNum.getText().toString());
        assertTrue(btnNum.isEnabled());

        // Step 2 is built from step 1's intent, so any extras step 1 set reach it.
        Register2Activity step2 = Robolectric.buildActivity(Register2Activity.class, toStep2).setup().get();
        type(step2, R.id.edt_name, "王小明");
        type(step2, R.id.edt_num, "11010519491231002X");
        step2.findViewById(R.id.btn_register).performClick();
        await(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent toStep3 = next(step2, Register3Activity.class);
        Map<String, String> record = server.record("xiaoming");
        assertEquals("王小明", record.get("userName"));
        assertEquals("11010519491231002X", record.get("idCard"));
        // The default resident ID path is expected to send certype 10 and no gender.
        assertEquals("10", record.get("certype"));
        assertNull(record.get("gender"));

        // Step 3 logs in on its own; the saved isLogin flag and a working server login confirm the
        // account was created with its password.
        Robolectric.buildActivity(Register3Activity.class, toStep3).setup();
        await(() -> (boolean) SPUtils.get(app, "isLogin", false));
        assertNotNull(server.login("xiaoming", "abc123"));
    }
}
