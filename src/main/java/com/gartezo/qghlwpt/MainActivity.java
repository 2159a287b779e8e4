/*
 * Adds nothing to BaseActivity; the last registration step opens it with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.gartezo.qghlwpt;

public class MainActivity extends BaseActivity {
}
