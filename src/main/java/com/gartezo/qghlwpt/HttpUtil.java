/*
 * Names the server endpoints and posts form requests to them through xUtils, handing the raw reply
 * body and a fresh Gson to the caller's OnNetWorkResponse. Each endpoint is SERVER plus a path, so
 * changing SERVER moves every one of them. Callers parse the reply themselves, choosing a bean
 * such as Bean or AddTokenBean.
 */
package com.gartezo.qghlwpt;

import android.content.Context;

import com.gartezo.qghlwpt.inter.MyCallBack;
import com.google.gson.Gson;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    /** The server's address: the stand-in in stubs/ on this machine. */
    public static final String SERVER = "http://127.0.0.1:8686/";

    public static final String LOGIN_CHECK = SERVER + "loginCheck";
    public static final String NAMEEXIST = SERVER + "nameExist";
    public static final String EXIST = SERVER + "exist";
    public static final String MESCODE = SERVER + "mesCode";
    public static final String TPYZM = SERVER + "tpyzm";
    public static final String YZM = SERVER + "yzm";
    public static final String ZC = SERVER + "zc";
    public static final String LOGIN = SERVER + "login";
    public static final String MMCZ = SERVER + "mmcz";

    /**
     * At most one method runs per request: the body on success, the error text on failure; a
     * cancelled request reaches neither, since only the two overrides below forward anything.
     */
    public interface OnNetWorkResponse {
        void onNetWorkOK(String json, Gson gson);

        void onNetWorkError(String msg);
    }

    /** Posts params as form fields; the answer arrives on the main thread. */
    public static void post(Context context, String url, HashMap<String, Object> params, final OnNetWorkResponse response) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text, so a null value goes as the word null
            // and an Integer 30 goes as "30".
            requestParams.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        x.http().post(requestParams, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // A new Gson for each reply; the caller chooses the type to parse json into.
                response.onNetWorkOK(result, new Gson());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text null, so the caller
                // never receives null.
                response.onNetWorkError(String.valueOf(ex.getMessage()));
            }
        });
    }
}
