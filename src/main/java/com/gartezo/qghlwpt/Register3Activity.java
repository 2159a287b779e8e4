/*
 * Ends registration by logging the new user in automatically, then counting down to the main
 * screen. onCreate posts a login with the user code saved under "name" in SPUtils and the "pass"
 * extra Base64-encoded. A code of "1" stores the token and sets isLogin. Success or not, a
 * five-second MyCount timer then starts. Its finish, the back button and the back key each return
 * to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.gartezo.qghlwpt;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartezo.qghlwpt.bean.AddTokenBean;

import java.util.HashMap;

public class Register3Activity extends BaseActivity {
	private TextView tv_num;
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
		tv_num = findViewById(R.id.tv_num);
		// 5000 ms in total with a tick every 1000 ms; it is built here but started only from the
		// login callbacks.
		mc = new MyCount(5000, 1000);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "app");
		map.put("userCode", SPUtils.get(context, "name", ""));
		map.put("passwd", Base64.encodeToString(getIntent().getStringExtra("pass")
				.getBytes(), Base64.DEFAULT));
		HttpUtil.post(context, HttpUtil.LOGIN, map,
				new HttpUtil.OnNetWorkResponse() {

					@Override
					public void onNetWorkOK(String json, Gson gson) {
						AddTokenBean bean = gson.fromJson(json,
								AddTokenBean.class);
						if ("1".equals(bean.getCode())) {
							SPUtils.put(context, "LoginToken", bean.getData()
									.getToken());
							SPUtils.put(context, "isLogin", true);
						}
						// The isFinishing guard keeps the timer from starting after the user has
						// left, which would otherwise relaunch MainActivity later.
						if (!isFinishing()) mc.start();
					}

					@Override
					public void onNetWorkError(String msg) {
						if (!isFinishing()) mc.start();
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press acts, so holding back does not launch MainActivity repeatedly.
			// Returning true consumes the key, so the default back handling does not run.
			if (event.getRepeatCount() == 0) {
				startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 防止倒计时带到下一个页面去
		mc.cancel();
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the value, so 3200 ms left shows "3".
			tv_num.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			// onTick is not called at zero, so the final value is set here.
			tv_num.setText("0");
			startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
}
