/*
 * Stores and reads Boolean values in one private SharedPreferences file named by FILE_NAME.
 */
package com.callarel.thermcore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description：SharedPreferences存取，调用方存取的都是Boolean值
 */
public final class SPUtils {

    private static final String FILE_NAME = "thermcore_sp";

    private SPUtils() {
    }

    /** 存入key对应的Boolean值 */
    public static void put(Context context, String key, Object value) {
        // A non-Boolean value throws ClassCastException, and null fails on unboxing. apply()
        // writes to disk asynchronously.
        getSp(context).edit().putBoolean(key, (Boolean) value).apply();
    }

    /** 读取key对应的Boolean值，未存入时返回defaultObject */
    public static Object get(Context context, String key, Object defaultObject) {
        // defaultObject must also be a non-null Boolean.
        return getSp(context).getBoolean(key, (Boolean) defaultObject);
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
