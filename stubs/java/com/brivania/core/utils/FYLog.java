/*
 * Stand-in for the core SDK's FYLog (the maker's core SDK can't be had): android.util.Log under
 * one tag.
 */
package com.brivania.core.utils;

import android.util.Log;

public class FYLog {

    public static final String TAG = "FYSDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
