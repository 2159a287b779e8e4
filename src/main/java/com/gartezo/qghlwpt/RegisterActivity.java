/*
 * Runs a sign-up screen: onCreate binds the form fields and wires click handlers, and two chains
 * of HttpUtil.post calls carry the flow, each step started only from the previous reply's success
 * branch. The code button checks the phone and the typed image code, then calls NAMEEXIST, EXIST
 * and MESCODE in turn, and when the last succeeds a MyCount timer locks the button. The register
 * button validates every field locally, calls NAMEEXIST and then YZM, and on success opens
 * Register2Activity and stores the name. The image code is fetched by inittp only after
 * initPermission finds storage write permission granted, either at once or through
 * onRequestPermissionsResult.
 */
package com.gartezo.qghlwpt;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartezo.qghlwpt.inter.MyCallBack;
import com.gartezo.qghlwpt.util.T;
import com.gartezo.qghlwpt.util.ValidatorUtil;
import com.gartezo.qghlwpt.util.XUtilHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterActivity extends BaseActivity {
    private EditText edt_name;
    private EditText edt_pas;
    private EditText edt_pas2;
    private EditText edt_phone;
    private EditText edt_num;
    private Button btn_num;
    private TextView tk_tv;
    private CheckBox checkBox;
    /**
     * Built once in onCreate and restarted after each successful send; onDestroy cancels it so its
     * callbacks stop touching btn_num.
     */
    private MyCount countTimer;
    private boolean ready = true;
    /**
     * Shows the downloaded image code; a tap reloads it, and it stays disabled while a load is
     * pending.
     */
    private ImageView img_tupian;
    private EditText et_tupian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        edt_name=findViewById(R.id.edt_name);
        edt_pas=findViewById(R.id.edt_pas);
        edt_pas2=findViewById(R.id.edt_pas2);
        edt_phone=findViewById(R.id.edt_phone);
        edt_num=findViewById(R.id.edt_num);
        btn_num=findViewById(R.id.btn_num);
        checkBox=findViewById(R.id.checkBox);
        tk_tv=findViewById(R.id.tk_tv);
        et_tupian=findViewById(R.id.edt_tupian);
        img_tupian = findViewById(R.id.img_tupian);
        img_tupian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeated taps cannot start overlapping loads; inittp's success and
                // error callbacks re-enable it, as does the denied branch of
                // onRequestPermissionsResult.
                img_tupian.setEnabled(false);
                // If the permission is already granted this loads the image at once; otherwise the
                // load waits for onRequestPermissionsResult.
                initPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);

            }
        });
        tk_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Terms dialog showing ZuCeXuZhi.XUZHI; it can be closed by touching outside, by
                // back, or by the delete_image view.
                final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
                View view2 = context.getLayoutInflater().inflate(R.layout.dialog2, null);
                TextView tv_xz=view2.findViewById(R.id.tv_xz);
                tv_xz.setText(ZuCeXuZhi.XUZHI);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.setContentView(view2);
                Window window = dialog.getWindow();
                Display display = context.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Sized to 80% of the screen in each direction, e.g. a 1920 px tall display gives
                // 1536 px; the (int) cast truncates any fraction.
                attributes.height = (int) (display.getHeight() * 0.8);
                attributes.width = (int) (display.getWidth() * 0.8);
                window.setAttributes(attributes);
                dialog.show();
                view2.findViewById(R.id.delete_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // 90000 ms with 1000 ms ticks locks the code button for about 90 seconds after a send.
        countTimer=new MyCount(90000,1000);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is shown; every check uses
                // trimmed text, so input of only spaces counts as empty.
                if(TextUtils.isEmpty(edt_name.getText().toString().trim())){
                    T.showLong(context,"请输入用户名");
                }else if(TextUtils.isEmpty(edt_pas.getText().toString().trim())){
                    T.showLong(context,"请输入密码");
                }else if(!Pass(edt_pas.getText().toString().trim())){
                    T.showLong(context,"密码格式不正确");
                }else if(!edt_pas.getText().toString().trim().equals(edt_pas2.getText().toString().trim())){
                    T.showLong(context,"2次密码不一致");
                }else if(TextUtils.isEmpty(edt_phone.getText().toString().trim())){
                    T.showLong(context,"请输入手机号");
                }else if(!ValidatorUtil.isMobileNO(edt_phone.getText().toString().trim())){
                    T.showLong(context,"请输入正确的手机号格式");
                }else if(TextUtils.isEmpty(edt_num.getText().toString().trim())){
                    T.showLong(context,"请输入验证码");
                }else  if(!checkBox.isChecked()){
                    T.showLong(context,"请勾选条款");
                }else{


                    // The name check must return code "1" and data "0" before any registration
                    // data is sent; any other reply shows the server's message.
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("userCode",edt_name.getText().toString().trim());
                    HttpUtil.post(context, HttpUtil.NAMEEXIST, params, new HttpUtil.OnNetWorkResponse() {
                        @Override
                        public void onNetWorkOK(String arg,Gson gson) {
                            Bean bean = gson.fromJson(arg, Bean.class);
                            if("1".equals(bean.getCode())){
                                if("0".equals(bean.getData())){
                                    // Second request carries the SMS code, phone, name and the
                                    // Base64 form of the trimmed password.
                                    HashMap<String,Object> params=new HashMap<>();
                                    params.put("smsCode",edt_num.getText().toString().trim());
                                    params.put("mobile",edt_phone.getText().toString().trim());
                                    params.put("userCode",edt_name.getText().toString().trim());
                                    params.put("passwd", Base64.encodeToString(edt_pas.getText().toString().trim().getBytes(), Base64.DEFAULT));
                                    HttpUtil.post(context, HttpUtil.YZM, params, new HttpUtil.OnNetWorkResponse() {
                                        @Override
                                        public void onNetWorkOK(String arg, Gson gson) {
                                            Bean bean = gson.fromJson(arg, Bean.class);
                                            if ("1".equals(bean.getCode())) {
                                                // The plain trimmed password goes to
                                                // Register2Activity as the "pass" extra; this screen
                                                // is not finished, so back returns to the filled
                                                // form.
                                                startActivity(new Intent(context, Register2Activity.class).putExtra("pass", edt_pas.getText().toString().trim()));
                                                SPUtils.put(context,"name", edt_name.getText().toString().trim());
                                            } else {
                                                T.showLong(context, bean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onNetWorkError(String ex) {

                                        }
                                    });
                                }else{
                                    T.showLong(context,bean.getMsg());
                                }

                            }else{
                                T.showLong(context,bean.getMsg());
                            }
                        }

                        @Override
                        public void onNetWorkError(String ex) {

                        }
                    });



                }

            }
        });
        btn_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is not checked here, yet its trimmed text is still sent to
                // NAMEEXIST below, so an empty name is posted as an empty string.
                if(TextUtils.isEmpty(edt_phone.getText().toString().trim())){
                    T.showLong(context,"请输入手机号");
                }else if(!ValidatorUtil.isMobileNO(edt_phone.getText().toString().trim())){
                    T.showLong(context,"请输入正确的手机号格式");
                }
                else if(TextUtils.isEmpty(et_tupian.getText().toString().trim())){
                    T.showLong(context,"请输入图片验证码");
                }
                else{
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("userCode",edt_name.getText().toString().trim());
                    HttpUtil.post(context, HttpUtil.NAMEEXIST, params, new HttpUtil.OnNetWorkResponse() {
                        @Override
                        public void onNetWorkOK(String arg,Gson gson) {
                            Bean bean = gson.fromJson(arg, Bean.class);
                            if("1".equals(bean.getCode())){
                                if("0".equals(bean.getData())){
                                    HashMap<String,Object> params=new HashMap<>();
                                    params.put("mobile",edt_phone.getText().toString().trim());
                                    // Phone check, gated like the name check: code "1" and data
                                    // "0" are both needed to go on.
                                    HttpUtil.post(context, HttpUtil.EXIST, params, new HttpUtil.OnNetWorkResponse() {
                                        @Override
                                        public void onNetWorkOK(String arg,Gson gson) {
                                            Bean bean = gson.fromJson(arg, Bean.class);
                                            if("1".equals(bean.getCode())){
                                                if("0".equals(bean.getData())){
                                                    // The SMS request sends the phone together with the
                                                    // typed image code under "tupianyzm".
                                                    HashMap<String,Object> params=new HashMap<>();
                                                    params.put("mobile",edt_phone.getText().toString().trim());
                                                    params.put("tupianyzm",et_tupian.getText().toString().trim());
                                                    HttpUtil.post(context, HttpUtil.MESCODE, params, new HttpUtil.OnNetWorkResponse() {
                                                        @Override
                                                        public void onNetWorkOK(String arg,Gson gson) {
                                                            Bean bean = gson.fromJson(arg, Bean.class);
                                                            if("1".equals(bean.getCode())){
                                                                // The timer starts only after the server accepts the
                                                                // send; its first tick disables the button.
                                                                countTimer.start();

                                                            }else{
                                                                T.showLong(context,bean.getMsg());
                                                            }
                                                        }

                                                        @Override
                                                        public void onNetWorkError(String ex) {

                                                        }
                                                    });
                                                }else{
                                                    T.showLong(context,bean.getMsg());
                                                }
                                            }else{
                                                T.showLong(context,bean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onNetWorkError(String ex) {

                                        }
                                    });


                                }else{
                                    T.showLong(context,bean.getMsg());
                                }

                            }else{
                                T.showLong(context,bean.getMsg());
                            }
                        }

                        @Override
                        public void onNetWorkError(String ex) {

                        }
                    });

                }

            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs the same permission path once on opening, so the image code loads without a tap
        // when permission is already held.
        initPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the running timer would keep calling onTick and onFinish on views of a
        // destroyed activity.
        countTimer.cancel();
    }

    /**
     * Returns true only when every character passes Character.isLetter or isDigit and the length
     * is 6 to 16. For example, "abc123" gives true, "abc12" gives false (length 5), "abc 123"
     * gives false (space), and "" gives false because the loop is skipped and length 0 is under 6.
     */
    public static boolean Pass(String pass) {
        boolean flag=false;
        for (int i = 0; i < pass.length(); i++) {
            char ch = pass.charAt(i);
            if (!Character.isDigit(ch) && !Character.isLetter(ch)) {
                return false;
            }
        }

        if(pass.length()<6||pass.length()>16){
            flag=false;
        }else{
            flag=true;
        }

        return flag;
    }

    // 系统授权
    int permissionRequestCode = 1;

    /**
     * Downloads HttpUtil.TPYZM to a File through XUtilHttp, decodes it and shows it. Both
     * callbacks re-enable the image view so it can be tapped again; a file that BitmapFactory
     * cannot decode yields null, leaving the view with no image.
     */
    private void inittp() {

        XUtilHttp.DownLoadFile(HttpUtil.TPYZM, new MyCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Log.d("aaaaa", "图片验证码获取成功");
                Log.d("aaaaa", file.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

                img_tupian.setImageBitmap(bitmap);
                img_tupian.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                img_tupian.setEnabled(true);
                T.showLong(context, "图片验证码获取失败");
            }
        });

    }

    /**
     * Run once storage permission is confirmed; its only step is the image load.
     */
    void quanxiantongguo() {
        inittp();
    }

    /**
     * Filled by initPermission with the permissions not yet granted; only its size is read.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects ungranted permissions; if any are missing it requests the whole array passed in,
     * otherwise it loads the image at once. Both call sites pass this.permissionRequestCode, so
     * the code check always matches when everything is granted.
     */
    private void initPermission(String permissions[], int permissionRequestCode) {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // The answer arrives later in onRequestPermissionsResult with this same request code.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            if (permissionRequestCode == this.permissionRequestCode) {
                quanxiantongguo();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry marks the whole request as failed; an empty grantResults array
        // leaves the flag false, so the image load runs.
        if (permissionRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }

            if (hasPermissionDismiss) {
                //如果有没有被允许的权限
                img_tupian.setEnabled(true);
                showPermissionDialog();
            } else {
                //权限已经都通过了，可以将程序继续打开了
                quanxiantongguo();
            }
        }
    }

    AlertDialog mPermissionDialog;

    private void showPermissionDialog() {
        // Built on first denial and reused later, so repeated denials show the same dialog.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用“读写手机存储”权限，请手动授予。")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Opens this app's details page in system settings using a "package:"
                            // URI built from getPackageName().
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    //关闭对话框
    private void cancelPermissionDialog() {
        // Called only from the dialog's own buttons, so the dialog has always been created by
        // then.
        mPermissionDialog.cancel();
    }

    /**
     * Inner class so its callbacks can reach btn_num; it drives the resend label while the timer
     * runs.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_num.setEnabled(false);
            btn_num.setTextColor(Color.parseColor("#999999"));
            // Shows the whole seconds left, e.g. 45300 ms gives 45 followed by the resend text.
            btn_num.setText(((millisUntilFinished / 1000))+"s后重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the button's enabled state, its colour from R.color.statusbar_bg and the
            // original label.
            btn_num.setEnabled(true);
            btn_num.setTextColor(getResources().getColor(R.color.statusbar_bg));
            btn_num.setText("获取验证码");
        }
    }
}
