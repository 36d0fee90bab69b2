/*
 * Converts thermometer readings into display text and finds the monitor's GATT services in a
 * connected device's profile. Readings arrive as raw bytes split into whole and hundredths parts
 * and stay in Celsius. They are formatted to two decimals through one shared DecimalFormat, and
 * converted to Fahrenheit only when the unit flag is false. doParseRNMonitorBle walks the profile
 * once, matches services and characteristics by the UUIDs in RNBLEConst, and returns a filled
 * RNMonitorBle or null. The other helpers choose a text color, build record-point settings and
 * produce an approximate duration in Chinese.
 */
package com.callarel.thermcore.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.callarel.thermcore.bean.RNMonitorBle;
import com.callarel.thermcore.bean.RecordPointAttr;

import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class RNBleUtil {

    /**
     * One static instance is shared by every formatting method. The "0.00" pattern always gives
     * two decimals, so 36.5 becomes "36.50".
     */
    private static DecimalFormat mDf = new DecimalFormat("0.00");

    // summary: 获取温度值的格式化字符串
    public static String getShowTempValue(float temp, boolean isSheTemperatureUnit) {
        // The range check is made in Celsius before any conversion. 42.01 gives "HI" and 34.9
        // gives "LO", while exactly 42 or 35 is still formatted. With the flag false, 36.5 becomes
        // 36.5 * 1.8 + 32 and is shown as "97.70".
        if (Float.compare(temp, 42) > 0){
            return "HI";
        } else if (Float.compare(temp, 35) < 0){
            return "LO";
        } else {
            if (isSheTemperatureUnit) {
                return mDf.format(temp);
            }
            return mDf.format(tempCtoF(temp));
        }
    }


    //IN C to f
    public static String toShowTemperatureF(float tFC) {
        // Uses the same formula as tempCtoF but returns text, so 37 becomes "98.60".
        return mDf.format(tFC * 1.80F + 32);
    }

    // summary: 获取一个美观的温度值格式化字符串
    public static String getBeautyTempValue(float temp) {
        return mDf.format(temp);
    }

    // summary: 获取一个美观的带单位的温度值格式化字符串
    public static String showBeautyTempValueWithUnit(float temp, boolean isSheTemperatureUnit) {
        if (isSheTemperatureUnit) {
            return mDf.format(temp) + "℃";
        }
        return mDf.format(tempCtoF(temp)) + "°F";
    }

    private static boolean isEmpty(byte value[]) {
        return value == null || value.length == 0;
    }

    /**
     * Joins the bytes as hex and reads the result as one integer, e.g. {0x01, 0x2C} → "012C" →
     * "300". No bytes read as "0", and four bytes as a signed int, e.g. FFFFFFFF as "-1".
     */
    public static String byteToString(byte[] value) {
        StringBuilder builder = new StringBuilder();
        if (!isEmpty(value)) {
            for (int i = 0; i < value.length; i++) {
                builder.append(String.format("%02X", value[i]));
            }
        }
        // Integer.parseUnsignedInt throws NumberFormatException when the joined hex value is
        // larger than FFFFFFFF. Leading zero bytes can appear, but the value must fit in 32 bits.
        return builder.length() == 0 ? "0" : Integer.toString(Integer.parseUnsignedInt(builder.toString(), 16));
    }

    // summary: 获取温度值显示文本颜色
    public static int getShowTempColor(float temp) {
        // The comparison includes the threshold itself, so a reading of exactly 37.4 is shown in
        // red.
        if (Float.compare(temp, RNBLEConst.HIGHT_TMEP) >= 0){
            return Color.RED;
        } else {
            return Color.parseColor("#1d953f");// 正常体温显示
        }
    }

    /**
     * rpMin values 1 to 4 are passed through with 5 as the second argument. A value of 5 gives (5,
     * 6). Every other value, including 0, negative numbers and 7, falls back to (10, 6).
     */
    public static RecordPointAttr getRecordPointAttr(int rpMin, int rpType, boolean isSheTemperatureUnit) {
        RNPrint.print("RecordPointAttr", "calcRPAttr: rpMin " + rpMin);
        if (rpMin == 1 || rpMin == 2 || rpMin == 3 || rpMin == 4) {
            RNPrint.print("RecordPointAttr", "rpMin: " + rpMin + " rpShowUC: 5 rpType:" + rpType);
            return new RecordPointAttr(rpMin, 5, rpType, isSheTemperatureUnit);
        } else if (rpMin == 5) {
            RNPrint.print("RecordPointAttr", "pMin: " + rpMin + " rpShowUC: 6 rpType:" + rpType);
            return new RecordPointAttr(5, 6, rpType, isSheTemperatureUnit);
        } else {
            RNPrint.print("RecordPointAttr", "rpMin: " + rpMin + " rpShowUC: 6 rpType:" + rpType);
            return new RecordPointAttr(10, 6, rpType, isSheTemperatureUnit);
        }
    }

    // summary: 转换环境温度的显示格式
    public static String getShowEnvTempValue(float amt) {
        return mDf.format(amt);
    }

    /**
     * Combines the two bytes big-endian. The & 0xFF masks stop a negative byte from
     * sign-extending, so (0x01, 0xF4) gives 500 and not a negative number.
     */
    private static int byte2Value(byte hi, byte lo) {
        int h = hi & 0xFF;
        int l = lo & 0xFF;
        return (h << 8 | l);
    }
    /**
     * Reads two values from the first four bytes, each as (whole, hundredths), for example {36,
     * 52, 25, 10} gives 36.52 and 25.10. Java bytes are signed, so each part lies between -128 and
     * 127. Input that is null or shorter than four bytes returns {0, 0}.
     */
    public static float[] analyzeTemperatureByBleRawData(byte[] value) {
        float[] temp = new float[2];
        if (null == value || value.length < 4) {
            return temp;
        }
        temp[0] = value[0] + value[1] / 100.0f;
        temp[1] = value[2] + value[3] / 100.0f;
        return temp;
    }
    public static float tempCtoF(float tC){
        return tC * 1.80F + 32;
    }

    public static RNMonitorBle doParseRNMonitorBle(BleGattProfile profile) {
        if (null == profile) {
            return null;
        }
        List<BleGattService> bleGattServiceList = profile.getServices();
        if (null == bleGattServiceList || bleGattServiceList.isEmpty()) {
            return null;
        }
        // The bean is filled step by step while the services are walked. When several
        // characteristics match, the last one found is kept.
        RNMonitorBle rnMonitorBle = new RNMonitorBle();
        for (BleGattService service :
                bleGattServiceList) {
            RNPrint.print("HUA", "profile services: " + service.toString());
            if (isMatchedBleGattService(service, RNBLEConst.RN_MONITOR_BLE_SERVICE_UUID)) {
                rnMonitorBle.setMonitorGattService(service);
                List<BleGattCharacter> bleCharacterList = service.getCharacters();
                for (BleGattCharacter character : bleCharacterList) {
                    if (isMatchedBleGattCharacter(character, RNBLEConst.RN_MONITOR_BLE_TEMPERATURE_UUID)) {
                        rnMonitorBle.setTemperatureCharacter(character);
                    }
                }
            } else if (isMatchedBleGattService(service, RNBLEConst.RN_MONITOR_POWER_SERVICE_UUID)) {
                rnMonitorBle.setMonitorPowerService(service);
                List<BleGattCharacter> bleCharacterList = service.getCharacters();
                for (BleGattCharacter character : bleCharacterList) {
                    if (isMatchedBleGattCharacter(character, RNBLEConst.RN_MONITOR_POWER_CLIENT_UUID)) {
                        rnMonitorBle.setMonitorPowerCharacter(character);
                    }
                }
            }
        }
        // Returns null instead of a partly filled bean whenever RNMonitorBle reports that its
        // setup is not done.
        if (!rnMonitorBle.isInitDone()) return null;
        return rnMonitorBle;
    }

    private static boolean isMatchedBleGattService(BleGattService service, String serviceUuid) {
        if (null == service || null == service.getUUID()) {
            return false;
        }
        // UUID.equals compares the 128-bit value, so the case of the letters in the constant
        // strings does not matter.
        return service.getUUID().equals(UUID.fromString(serviceUuid));
    }

    private static boolean isMatchedBleGattCharacter(BleGattCharacter character, String characterUuid) {
        if (null == character || null == character.getUuid()) {
            return false;
        }
        return character.getUuid().equals(UUID.fromString(characterUuid));
    }

    /**
     * Takes a duration in milliseconds and drops the seconds. For example, 90061000 ms is 90061 s,
     * which is 1 day, 1 hour and 1 minute, so the text is "约1天1小时1分钟". Units that are zero are
     * left out, so 86460000 ms gives "约1天1分钟".
     */
    public static String calcMeasureTime(long measureTs) {
        long measureTimeS = measureTs / 1000;
        long day = measureTimeS / (24 * 60 * 60);
        long hour = (measureTimeS % (24 * 60 * 60)) / (60 * 60);
        long minute = (measureTimeS % (60 * 60)) / 60;
        String showMT = "";
        if (day > 0){
            showMT += (day + "天");
        }
        if (hour > 0){
            showMT += (hour + "小时");
        }
        if (minute > 0){
            showMT += (minute + "分钟");
        }
        // A positive duration under one minute is rounded up to "1分钟". A duration of zero or less
        // leaves the text empty and gives "未知".
        if (day == 0 && hour == 0 && minute == 0 && measureTs > 0){
            showMT += ("1分钟");
        }
        if (TextUtils.isEmpty(showMT)){
            return "未知";
        }
        return "约" + showMT;
    }
}
