/*
 * Holds the UUID strings that RNBleUtil matches against a device's GATT profile: one pair for the
 * monitor service and its temperature characteristic, and one pair for the standard Bluetooth
 * battery service and battery-level characteristic. It also holds the thresholds that readings are
 * compared against.
 */
package com.callarel.thermcore.util;

public class RNBLEConst {
    public static final String RN_MONITOR_BLE_TEMPERATURE_UUID = "039AFFFA-2C94-11E3-9E06-0002A5D5C51B";
    public static final String RN_MONITOR_BLE_SERVICE_UUID = "039AFFF0-2C94-11E3-9E06-0002A5D5C51B";
    public static final String RN_MONITOR_POWER_SERVICE_UUID = "0000180F-0000-1000-8000-00805F9B34FB";
    public static final String RN_MONITOR_POWER_CLIENT_UUID = "00002A19-0000-1000-8000-00805F9B34FB";

    public static final int LOW_POWER = 25;   // 低电量检测阈值
    public static final float HIGHT_TMEP = 37.4f;   // 高体温阈值
    public static final float ENV_TMEP_HIGH = 40;          // 高环境温度阈值
    public static final float ENV_TMEP_LOW = 5;           // 低环境温度阈值
    public static final float ENV_TARGET_TMEP_OFFSET = 4;  // 阈值浮动范围

}
