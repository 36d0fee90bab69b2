/*
 * Classifies a body reading together with the ambient temperature into a warning level, each with
 * a display label and colour. getCurType checks the ambient range (5–40) first, then a
 * body–ambient gap above 4 (labelled warm-up), then a body reading below 35, then the fever bands
 * in rising order.
 */
package com.callarel.thermometer.page.common;

import android.graphics.Color;

public enum TempWarnType {
    HOT_LEVEL_U("UNKONW", Color.argb(255, 0, 255, 0)),
    HOT_LEVEL_L("环境温度过低", Color.argb(200, 255, 0, 0)),
    HOT_LEVEL_H("环境温度过高", Color.argb(200, 255, 0, 0)),
    HOT_LEVEL_T("请确认设备是否脱落", Color.argb(200, 255, 0, 0)),
    HOT_LEVEL_1("测温设备正在预热中....", Color.argb(100, 255, 0, 0)),
    HOT_LEVEL_2("正常", Color.parseColor("#1d953f")),
    HOT_LEVEL_3("低热", Color.argb(100, 255, 0, 0)),
    HOT_LEVEL_4("中热", Color.argb(150, 255, 0, 0)),
    HOT_LEVEL_5("高热", Color.argb(200, 255, 0, 0)),
    HOT_LEVEL_6("超高热", Color.argb(255, 255, 0, 0));

    public String des;
    public int color;

    private TempWarnType(String des, int color) {
        this.des = des;
        this.color = color;
    }

    /**
     * Bounds are exclusive on the upper side: env 36, tmp 37.8 gives a gap of 1.8, passes the 35
     * and 37.4 checks and lands below 38, so the result is HOT_LEVEL_3. A reading of exactly 37.4
     * is also HOT_LEVEL_3.
     */
    public static TempWarnType getCurType(float tmp, float envTmp) {
        if (Float.compare(envTmp, 5) < 0) {
            return HOT_LEVEL_L;
        }
        if (Float.compare(envTmp, 40) > 0) {
            return HOT_LEVEL_H;
        }
        if (Float.compare(Math.abs(envTmp - tmp), 4) > 0) {
            return HOT_LEVEL_1;
        }
        if (Float.compare(tmp, 35) < 0) {
            return HOT_LEVEL_T;
        }
        if (Float.compare(tmp, 37.4f) < 0) {
            return HOT_LEVEL_2;
        }
        if (Float.compare(tmp, 38) < 0) {
            return HOT_LEVEL_3;
        }
        if (Float.compare(tmp, 39) < 0) {
            return HOT_LEVEL_4;
        }
        if (Float.compare(tmp, 41) < 0) {
            return HOT_LEVEL_5;
        }

        return HOT_LEVEL_6;
    }
}
