/*
 * Collects the second registration step: real name, certificate type and number, an optional email
 * and, for every type except the resident ID card, an age and gender. The certificate-type dialog
 * decides which fields are visible. The register button then validates the form along two branches
 * keyed on that same label. doPost turns the screen's text into request parameters and sends them.
 * On a response code of "1" it opens Register3Activity and forwards the "pass" extra this activity
 * was itself started with; any other code shows the server's message.
 */
package com.gartezo.qghlwpt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartezo.qghlwpt.util.T;
import com.gartezo.qghlwpt.util.ValidatorUtil;

import java.util.HashMap;

public class Register2Activity extends BaseActivity {
	/**
	 * Both labels double as the only record of the user's choice, since validation and doPost
	 * compare their text against fixed strings.
	 */
	private TextView tv_type, tv2_type;
	private EditText edt_name, edt_num, edt_mail, age_name;
	/**
	 * Shown and hidden together with age_name, depending on the chosen certificate type.
	 */
	private LinearLayout LinearLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		LinearLayout1 = findViewById(R.id.LinearLayout1);
		edt_name = findViewById(R.id.edt_name);
		edt_num = findViewById(R.id.edt_num);
		age_name = findViewById(R.id.age_name);
		edt_mail = findViewById(R.id.edt_mail);
		tv_type = findViewById(R.id.tv_type);
		tv2_type = findViewById(R.id.tv2_type);
		// Starts on the resident ID card, so the register button takes the ID-number branch until
		// another type is picked; row visibility only changes once a type is chosen in the dialog.
		tv_type.setText("中华人民共和国居民身份证");
		tv_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("证件类型");
				// The dialog uses this array's order as its item order, and which indexes it. Each
				// label must match exactly the strings compared in the register handler and
				// doPost, or a selection gets no certype.
				String[] types = { "中华人民共和国居民身份证", "中华人民共和国军官证", "中华人民共和国警官证", "外国（地区）护照", "香港特别行政区护照",
						"香港（永久性）居民身份证", "澳门特别行政区护照", "澳门（永久性）居民身份证", "港澳居民来往内地通行证", "台湾居民身份证", "台湾居民来往大陆通行证",
						"台湾农民身份有关证明", "户口薄", "其他有效身份证件" };
				builder.setItems(types, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_type.setText(types[which]);
						// The resident ID card carries age and gender, so those fields are hidden for it
						if ("中华人民共和国居民身份证".equals(types[which])) {
							LinearLayout1.setVisibility(View.GONE);
							age_name.setVisibility(View.GONE);
						} else {
							LinearLayout1.setVisibility(View.VISIBLE);
							age_name.setVisibility(View.VISIBLE);
						}
					}
				});
				builder.show();
			}
		});
		tv2_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("性别");
				String[] genders = { "男", "女" };
				builder.setItems(genders, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv2_type.setText(genders[which]);
					}
				});
				builder.show();
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure with a long toast, so
						// the user sees one message at a time.
						if (TextUtils.isEmpty(edt_name.getText().toString()
								.trim())) {
							T.showLong(context, "请填写真实姓名");
							return;
						}
						if ("请选择证件类型".equals(tv_type.getText().toString())) {
							T.showLong(context, "请选择证件类型");
							return;
						}
						if (TextUtils.isEmpty(edt_num.getText().toString()
								.trim())) {
							T.showLong(context, "请填写正确的身份证号码");
							return;
						}
						// Resident ID numbers must pass ValidatorUtil.isIdCard. Other types only
						// need a non-empty number, but require an age and a chosen gender instead.
						if ("中华人民共和国居民身份证".equals(tv_type.getText()
								.toString())) {
							if (!ValidatorUtil.isIdCard(edt_num.getText()
									.toString().trim())) {
								T.showLong(context, "请填写正确的身份证号码");
								return;
							}
							// Email is optional: an empty field passes, while a non-empty one must
							// pass isEmail.
							if (!TextUtils.isEmpty(edt_mail.getText()
									.toString().trim())
									&& !ValidatorUtil.isEmail(edt_mail.getText()
											.toString().trim())) {
								T.showLong(context, "邮箱格式不正确");
								return;
							}
							doPost();
						} else {
							if (TextUtils.isEmpty(age_name.getText().toString()
									.trim())) {
								T.showLong(context, "请填写真实年龄");
								return;
							}
							if ("请选择性别".equals(tv2_type.getText().toString())) {
								T.showLong(context, "请选择性别");
								return;
							}
							if (!TextUtils.isEmpty(edt_mail.getText()
									.toString().trim())
									&& !ValidatorUtil.isEmail(edt_mail.getText()
											.toString().trim())) {
								T.showLong(context, "邮箱格式不正确");
								return;
							}
							doPost();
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

	private void doPost() {
		// Every value is trimmed and sent even when its row is hidden, so a resident-ID
		// registration sends an empty age.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("email", edt_mail.getText().toString().trim());
		map.put("userName", edt_name.getText().toString().trim());
		map.put("idCard", edt_num.getText().toString().trim());
		map.put("age", age_name.getText().toString().trim());
		// Gender is sent as "1" for 男 and "2" for 女. If the label is neither, for example never
		// chosen on the resident-ID path, no gender key is added.
		if ("男".equals(tv2_type.getText().toString())) {
			map.put("gender", "1");
		} else if ("女".equals(tv2_type.getText().toString())) {
			map.put("gender", "2");
		}
		// Maps the selected label to its certype code, for example 香港特别行政区护照 gives "51". A label
		// not listed here leaves certype out of the request.
		if ("中华人民共和国居民身份证".equals(tv_type.getText().toString())) {
			map.put("certype", "10");
		} else if ("中华人民共和国军官证".equals(tv_type.getText().toString())) {
			map.put("certype", "20");
		} else if ("中华人民共和国警官证".equals(tv_type.getText().toString())) {
			map.put("certype", "30");
		} else if ("外国（地区）护照".equals(tv_type.getText().toString())) {
			map.put("certype", "40");
		} else if ("香港特别行政区护照".equals(tv_type.getText().toString())) {
			map.put("certype", "51");
		} else if ("香港（永久性）居民身份证".equals(tv_type.getText().toString())) {
			map.put("certype", "52");
		} else if ("澳门特别行政区护照".equals(tv_type.getText().toString())) {
			map.put("certype", "53");
		} else if ("澳门（永久性）居民身份证".equals(tv_type.getText().toString())) {
			map.put("certype", "54");
		} else if ("港澳居民来往内地通行证".equals(tv_type.getText().toString())) {
			map.put("certype", "55");
		} else if ("台湾居民身份证".equals(tv_type.getText().toString())) {
			map.put("certype", "56");
		} else if ("台湾居民来往大陆通行证".equals(tv_type.getText().toString())) {
			map.put("certype", "57");
		} else if ("台湾农民身份有关证明".equals(tv_type.getText().toString())) {
			map.put("certype", "58");
		} else if ("户口薄".equals(tv_type.getText().toString())) {
			map.put("certype", "59");
		} else if ("其他有效身份证件".equals(tv_type.getText().toString())) {
			map.put("certype", "60");
		}
		// The register URL has addToken() appended before posting.
		HttpUtil.post(context, HttpUtil.ZC + addToken(), map,
				new HttpUtil.OnNetWorkResponse() {

					@Override
					public void onNetWorkOK(String json, Gson gson) {
						Bean bean = gson.fromJson(json, Bean.class);
						if ("1".equals(bean.getCode())) {
							// The password is handed on so Register3Activity can log the new user
							// in without asking again.
							startActivity(new Intent(context,
									Register3Activity.class).putExtra("pass", getIntent().getStringExtra("pass")));
						} else {
							T.showLong(context, bean.getMsg());
						}
					}

					@Override
					public void onNetWorkError(String msg) {

					}

				});
	}

}
