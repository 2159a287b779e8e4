/*
 * Sets a new password as a step of a reset flow. onCreate parses the user code and token from a
 * JSON string passed as the "phone" extra, then wires a submit button, a show/hide toggle and a
 * back button. Submit validates the trimmed input with Pass, Base64-encodes it and posts it with
 * the user code and token through HttpUtil. A response code of "1" returns to LoginActivity; any
 * other code shows the server's message.
 */
package com.gartezo.qghlwpt;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.gartezo.qghlwpt.util.T;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWord2Activity extends BaseActivity {
    /**
     * Filled from the intent extra; if parsing fails they stay null and are sent as null in the
     * request.
     */
    String name, token;
    private EditText edt_num;
    private ImageView image_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpsd2);
        String phone = getIntent().getStringExtra("phone");
        try {
            // Expects an object whose "data" array holds the user code at index 0 and the token at
            // index 1; a non-JSON extra, a missing key or a short array lands in the catch.
            JSONObject js = new JSONObject(phone);
            JSONArray data = js.getJSONArray("data");
            name = data.getString(0);
            token = data.getString(1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        edt_num = findViewById(R.id.edt_num);
        image_num = findViewById(R.id.image_num);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs first so the user gets the prompt to enter a password
                // before the format rule is applied.
                if (TextUtils.isEmpty(edt_num.getText().toString().trim())) {
                    T.showLong(context, "请输入新密码");
                    return;
                }
                if (!Pass(edt_num.getText().toString().trim())) {
                    T.showLong(context, "密码6-16位，至少包括字母、数字");
                    return;
                }
                HashMap<String, Object> mMap = new HashMap<>();
                mMap.put("userCode", name);
                // Base64.DEFAULT output wraps lines and ends with a newline; the bytes come from
                // the platform default charset.
                mMap.put("password", Base64.encodeToString(edt_num.getText().toString().trim().getBytes(), Base64.DEFAULT));
                mMap.put("token", token);
                HttpUtil.post(context, HttpUtil.MMCZ, mMap, new HttpUtil.OnNetWorkResponse() {
                    @Override
                    public void onNetWorkOK(String json, Gson gson) {
                        Bean bean = gson.fromJson(json, Bean.class);
                        // The code is compared as the string "1", so a missing code falls through
                        // to showing the message.
                        if ("1".equals(bean.getCode())) {
                            // CLEAR_TOP removes activities stacked above an existing LoginActivity
                            // in the task, so the reset screens do not stay on the back stack.
                            startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            T.showLong(context, "密码修改成功");
                        } else {
                            T.showLong(context, bean.getMsg());
                        }
                    }

                    @Override
                    public void onNetWorkError(String error) {

                    }
                });
            }
        });
        image_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text-plus-password combination counts as hidden; any other input
                // type is switched back to hidden.
                if (edt_num.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edt_num.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    image_num.setImageResource(R.drawable.icon_selected);
                } else {
                    edt_num.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    image_num.setImageResource(R.drawable.icon_eye);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Length counts UTF-16 chars, letters and digits are any Unicode ones Character accepts, and
     * other symbols are allowed. "abc123" passes, "abcdef" fails for lacking a digit, and "a1b2"
     * fails for being too short. pass must not be null.
     */
    public static boolean Pass(String pass) {
        boolean flag = false;
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < pass.length(); i++) {
            if (Character.isDigit(pass.charAt(i))) hasDigit = true;
            else if (Character.isLetter(pass.charAt(i))) hasLetter = true;
        }
        if (pass.length() >= 6 && pass.length() <= 16 && hasDigit && hasLetter) {
            flag = true;
        }
        return flag;
    }
}
