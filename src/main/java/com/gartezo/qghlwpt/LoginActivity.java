/*
 * Adds nothing to BaseActivity; the password reset test expects it to be started after a
 * successful reset.
 */
package com.gartezo.qghlwpt;

public class LoginActivity extends BaseActivity {
}
