/*
 * Shows a long toast with the given message on the given context.
 */
package com.gartezo.qghlwpt.util;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
