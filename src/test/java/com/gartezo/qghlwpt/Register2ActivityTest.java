/*
 * Drives the second registration step, logged in as reg2. The resident ID path checks name, ID
 * number and email in that order. Another certificate type reveals the age and gender fields and
 * checks them too; on success it stores the chosen values on the server and opens
 * Register3Activity. Each submit toasts only the first failing field.
 */
package com.gartezo.qghlwpt;

import static com.gartezo.qghlwpt.RegistrationTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Register2ActivityTest extends ServerTestBase {
    private Register2Activity activity;

    @Before
    public void launchLoggedIn() {
        server.createAccount("reg2", "13600000000", "abc123");
        // BaseActivity.addToken reads this LoginToken key, so the token must be saved before the
        // activity is built.
        SPUtils.put(RuntimeEnvironment.getApplication(), "LoginToken", server.login("reg2", "abc123"));
        activity = Robolectric.buildActivity(Register2Activity.class).setup().get();
    }

    private String submit() {
        activity.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks the text view that opens a list dialog, then picks an entry by index from the latest
     * AlertDialog.
     */
    private void choose(int textViewId, int item) {
        activity.findViewById(textViewId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void otherCertificateTypesNeedAgeAndGender() throws Exception {
        // With the default certificate type, the age and gender block is hidden.
        assertEquals(View.GONE, visibility(R.id.LinearLayout1));
        assertEquals(View.GONE, visibility(R.id.age_name));
        choose(R.id.tv_type, 1);
        assertEquals("中华人民共和国军官证", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.LinearLayout1));
        assertEquals(View.VISIBLE, visibility(R.id.age_name));
        type(activity, R.id.edt_name, "李四");
        type(activity, R.id.edt_num, "J1234567");
        // Age is checked before gender, and gender before email.
        assertEquals("请填写真实年龄", submit());
        type(activity, R.id.age_name, "30");
        assertEquals("请选择性别", submit());
        choose(R.id.tv2_type, 1);
        type(activity, R.id.edt_mail, "lisi@example");
        assertEquals("邮箱格式不正确", submit());
        type(activity, R.id.edt_mail, "lisi@example.com");
        activity.findViewById(R.id.btn_register).performClick();
        // Waits for the server round trip; peek leaves the intent in place for the next assertion
        // to take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Register3Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> record = server.record("reg2");
        // Picking item 1 in both lists is expected to reach the server as certype 20 and gender 2.
        assertEquals("20", record.get("certype"));
        assertEquals("2", record.get("gender"));
        assertEquals("30", record.get("age"));
        assertEquals("J1234567", record.get("idCard"));
        assertEquals("lisi@example.com", record.get("email"));

        // Choosing item 0 again must hide the extra fields.
        choose(R.id.tv_type, 0);
        assertEquals(View.GONE, visibility(R.id.LinearLayout1));
        assertEquals(View.GONE, visibility(R.id.age_name));
    }

    @Test
    public void residentIdCardNeedsAValidNumber() {
        assertEquals("请填写真实姓名", submit());
        type(activity, R.id.edt_name, "张三");
        assertEquals("请填写正确的身份证号码", submit());
        // A final character of 1 fails the check character, so the same message repeats.
        type(activity, R.id.edt_num, "110105194912310021");
        assertEquals("请填写正确的身份证号码", submit());
        // With X at the end the ID passes, so the email check is reached next.
        type(activity, R.id.edt_num, "11010519491231002X");
        type(activity, R.id.edt_mail, "zhangsan");
        assertEquals("邮箱格式不正确", submit());
    }
}
