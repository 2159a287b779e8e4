/*
 * Drives the password reset screen against the local server. A good new password replaces the old
 * one and opens LoginActivity. An empty or weak password, or a token from another account, is
 * refused without leaving the screen. launch packs the user code and token into the phone extra as
 * a JSON data array.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPassWord2ActivityTest extends ServerTestBase {

    private FindPassWord2Activity launch(String userCode, String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPassWord2Activity.class)
                .putExtra("phone", "{\"data\":[\"" + userCode + "\",\"" + token + "\"]}");
        return Robolectric.buildActivity(FindPassWord2Activity.class, intent).setup().get();
    }

    private static void submit(FindPassWord2Activity activity, String password) {
        ((EditText) activity.findViewById(R.id.edt_num)).setText(password);
        activity.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void setsTheNewPasswordAndOpensLogin() throws Exception {
        server.createAccount("reset1", "13800000011", "old111");
        // The token comes from logging reset1 in, so it belongs to the account being reset.
        FindPassWord2Activity activity = launch("reset1", server.login("reset1", "old111"));
        submit(activity, "new222");
        awaitToast("密码修改成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(server.login("reset1", "new222"));
        // The old password must stop working after the reset.
        assertNull(server.login("reset1", "old111"));
    }

    @Test
    public void refusesWeakPasswordsAndForeignTokens() throws Exception {
        server.createAccount("reset2", "13800000012", "old111");
        server.createAccount("other2", "13800000013", "old111");
        // The token belongs to other2, not reset2, so the server is expected to refuse the reset.
        FindPassWord2Activity activity = launch("reset2", server.login("other2", "old111"));
        // The two local checks toast at once, so the latest toast is read directly; only the third
        // submit reaches the server, hence awaitToast.
        submit(activity, "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "onlyletters");
        assertEquals("密码6-16位，至少包括字母、数字", ShadowToast.getTextOfLatestToast());
        submit(activity, "new222");
        awaitToast("重置凭证无效");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // reset2's password must be untouched after the refusal.
        assertNotNull(server.login("reset2", "old111"));
    }

    @Test
    public void eyeTogglesPasswordVisibility() {
        // Nothing is submitted here, so the any values never reach the server.
        FindPassWord2Activity activity = launch("any", "any");
        EditText edtNum = activity.findViewById(R.id.edt_num);
        ImageView imageNum = activity.findViewById(R.id.image_num);
        // Each click on the eye flips the field between input types 129 and 144 and swaps the icon
        // between icon_selected and icon_eye.
        assertEquals(129, edtNum.getInputType());
        imageNum.performClick();
        assertEquals(144, edtNum.getInputType());
        assertEquals(R.drawable.icon_selected, shadowOf(imageNum.getDrawable()).getCreatedFromResId());
        imageNum.performClick();
        assertEquals(129, edtNum.getInputType());
        assertEquals(R.drawable.icon_eye, shadowOf(imageNum.getDrawable()).getCreatedFromResId());
    }
}
