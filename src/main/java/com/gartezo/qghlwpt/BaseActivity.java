/*
 * A base activity that keeps itself as context and builds the token query from the login token
 * saved through SPUtils.
 */
package com.gartezo.qghlwpt;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it is null until then.
     */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** The query part that carries the saved login token. */
    public String addToken() {
        return "?token=" + SPUtils.get(context, "LoginToken", "");
    }
}
