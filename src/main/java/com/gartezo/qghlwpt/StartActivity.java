/*
 * Launch screen that always ends by starting MainActivity and finishing itself. If SPUtils holds
 * isLogin as true, it posts the stored LoginToken to LOGIN_CHECK with addToken() appended and
 * moves on only after the reply; otherwise it waits 2 seconds. A success reply stores the new
 * token, a failure reply also clears SPUtils and all xUtils cookies, and a network error leaves
 * stored data unchanged.
 */
package com.gartezo.qghlwpt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.gartezo.qghlwpt.bean.AddTokenBean;
import com.gartezo.qghlwpt.util.T;

import java.util.HashMap;

import org.xutils.http.cookie.DbCookieStore;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        // The stored value is cast to boolean; false is the default when the key is absent.
        if((boolean)SPUtils.get(context,"isLogin",false)){
            //用户已经登陆过

            //需要token的请求
                HashMap<String,Object> params=new HashMap<>();
                params.put("ltoken", SPUtils.get(context,"LoginToken",""));
                HttpUtil.post(context, HttpUtil.LOGIN_CHECK+addToken(), params, new HttpUtil.OnNetWorkResponse() {
                    @Override
                    public void onNetWorkOK(String arg,Gson gson) {
                        AddTokenBean addTokenBean=gson.fromJson(arg,AddTokenBean.class);
                        if("1".equals(addTokenBean.getCode())){
                            // Replaces the saved login token with the one in the reply before
                            // moving on.
                            SPUtils.put(context,"LoginToken",addTokenBean.getData().getToken());
                            startActivity(new Intent(context,MainActivity.class));
                            finish();
                        }else{
                            startActivity(new Intent(context,MainActivity.class));
                            finish();
                            // Stored preferences and cookies are wiped after MainActivity is
                            // launched, so saved sign-in data is gone on the next start.
                            SPUtils.clear(context);
                            DbCookieStore.INSTANCE.removeAll();
                            T.showLong(context,addTokenBean.getMsg());
                        }
                    }

                    @Override
                    public void onNetWorkError(String ex) {
                        startActivity(new Intent(context,MainActivity.class));
                        finish();
                        T.showLong(context,ex);
                    }
                });

        }else{
            //用户未进行登录
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    StartActivity.this.finish();
                }
            },2000);
        }

    }
}
