/*
 * Initialises xUtils once per process so that x.http() and x.app() work.
 */
package com.gartezo.qghlwpt;

import android.app.Application;

import org.xutils.x;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
