/*
 * Exercises the first registration step: the local checks on its two buttons, the server's
 * refusals, the storage permission dialog and the terms dialog. btn_num asks for an SMS code and
 * btn_register submits. Both stop at the first failing field, so each test fills fields one at a
 * time to walk that order. All tests in the class share one server, so account names must not
 * clash.
 */
package com.gartezo.qghlwpt;

import static com.gartezo.qghlwpt.RegistrationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestBase {
    private RegisterActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Drops any activity started during setup, so later assertNull checks see only what the
        // test itself caused.
        shadowOf(activity).clearNextStartedActivities();
    }

    private String toastOf(int buttonId) {
        activity.findViewById(buttonId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formRefusesMissingOrMalformedFields() {
        // With every field empty, the SMS button complains first about the phone, the submit
        // button about the user name.
        assertEquals("请输入手机号", toastOf(R.id.btn_num));
        assertEquals("请输入用户名", toastOf(R.id.btn_register));
        type(activity, R.id.edt_name, "lisi");
        assertEquals("请输入密码", toastOf(R.id.btn_register));
        // Five characters fail the 6 to 16 length rule of Pass.
        type(activity, R.id.edt_pas, "abc12");
        assertEquals("密码格式不正确", toastOf(R.id.btn_register));
        type(activity, R.id.edt_pas, "abc123");
        type(activity, R.id.edt_pas2, "abc124");
        assertEquals("2次密码不一致", toastOf(R.id.btn_register));
        type(activity, R.id.edt_pas2, "abc123");
        assertEquals("请输入手机号", toastOf(R.id.btn_register));
        type(activity, R.id.edt_phone, "1391234567");
        assertEquals("请输入正确的手机号格式", toastOf(R.id.btn_register));
        // The SMS button applies the same phone format check.
        assertEquals("请输入正确的手机号格式", toastOf(R.id.btn_num));
        type(activity, R.id.edt_phone, "13912345678");
        assertEquals("请输入验证码", toastOf(R.id.btn_register));
        // With a valid phone, the SMS button next needs the picture code, while submit needs the
        // SMS code.
        assertEquals("请输入图片验证码", toastOf(R.id.btn_num));
        type(activity, R.id.edt_num, "123456");
        // The terms checkbox is the last local check before submit goes to the server.
        assertEquals("请勾选条款", toastOf(R.id.btn_register));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverRefusesTakenNamesAndPhonesAndWrongCodes() throws Exception {
        // Creating this account first makes both the name and the phone taken.
        server.createAccount("taken", "13700000000", "abc123");
        type(activity, R.id.edt_name, "taken");
        type(activity, R.id.edt_pas, "abc123");
        type(activity, R.id.edt_pas2, "abc123");
        type(activity, R.id.edt_phone, "13700000000");
        type(activity, R.id.edt_tupian, "ABCD");
        type(activity, R.id.edt_num, "000000");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        // Both buttons ask the server about the name before anything else; awaitToast resets the
        // toast, so the second wait needs a fresh one.
        activity.findViewById(R.id.btn_num).performClick();
        awaitToast("用户名已存在");
        activity.findViewById(R.id.btn_register).performClick();
        awaitToast("用户名已存在");
        type(activity, R.id.edt_name, "free");
        activity.findViewById(R.id.btn_num).performClick();
        // Once the name is free, the phone is checked next.
        awaitToast("手机号已注册");
        type(activity, R.id.edt_phone, "13700000001");
        activity.findViewById(R.id.btn_num).performClick();
        awaitToast("图片验证码错误");
        // A refused picture code leaves the SMS button enabled, with no countdown started.
        assertTrue(activity.findViewById(R.id.btn_num).isEnabled());
        activity.findViewById(R.id.btn_register).performClick();
        awaitToast("短信验证码错误");
        // A wrong SMS code must not open step 2.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets any work the click posted run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedStoragePermissionOffersTheSettings() {
        // The activity requests storage access during setup, so a request is already recorded.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);
        // Request code 1 with -1 in the results makes the activity show its settings dialog.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已禁用“读写手机存储”权限，请手动授予。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens the settings details page for this app's own package.
        assertEquals("package:com.gartezo.qghlwpt", settings.getDataString());

        // A second refusal shows the same dialog object again, so the activity keeps and reuses
        // it.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void termsOpenInADialogThatDeleteImageCloses() {
        activity.findViewById(R.id.tk_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must show the constant exactly, so any edit to the terms text stays in one
        // place.
        assertEquals(ZuCeXuZhi.XUZHI, ((TextView) dialog.findViewById(R.id.tv_xz)).getText().toString());
        dialog.findViewById(R.id.delete_image).performClick();
        assertFalse(dialog.isShowing());
    }
}
