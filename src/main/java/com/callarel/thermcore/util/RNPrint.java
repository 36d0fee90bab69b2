/*
 * Writes info-level logcat lines under one fixed tag, with the caller's page label in front of
 * each message.
 */
package com.callarel.thermcore.util;

import android.util.Log;

public class RNPrint {

    private static final String TAG = "RNPrint";
    private static final boolean _IS_DEBUG_ = true;

    public static void print(String page, String str) {
        if (_IS_DEBUG_) {
            Log.i(TAG, page + " " + str);
        }
    }

}
