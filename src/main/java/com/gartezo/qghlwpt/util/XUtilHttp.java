package com.gartezo.qghlwpt.util;

import com.gartezo.qghlwpt.inter.MyCallBack;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class XUtilHttp {

    /** Downloads url into a file of the app's cache and hands the file to callBack. */
    public static void DownLoadFile(String url, MyCallBack<File> callBack) {
        RequestParams params = new RequestParams(url);
        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(new File(x.app().getCacheDir(), "download_" + url.hashCode()).getPath());
        x.http().get(params, callBack);
    }
}
