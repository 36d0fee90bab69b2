/*
 * Checks RNBleUtil's conversions against fixed values: BLE bytes to temperatures and numbers,
 * temperatures to display strings and colours, durations to text, and record-point settings per
 * type.
 */
package com.callarel.thermcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.callarel.thermcore.bean.RecordPointAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNBleUtilTest {

    /**
     * Tolerance for float comparisons.
     */
    private static final float D = 0.0001f;

    @Test
    public void parsesRawTemperatureBytes() {
        // Bytes come in pairs of whole degrees and hundredths: 36, 52 gives 36.52, and the fifth
        // byte is ignored.
        assertArrayEquals(new float[] {36.52f, 25.10f},
                RNBleUtil.analyzeTemperatureByBleRawData(new byte[] {36, 52, 25, 10, 99}), D);
        // Bytes are signed: 0xFD is −3 and 0xE7 is −25, giving −3.25, while 0 and −50 give −0.5.
        assertArrayEquals(new float[] {-3.25f, -0.5f},
                RNBleUtil.analyzeTemperatureByBleRawData(new byte[] {(byte) 0xFD, (byte) 0xE7, 0, -50}), D);
        // Fewer than four bytes, or null, give {0, 0}.
        assertArrayEquals(new float[] {0, 0}, RNBleUtil.analyzeTemperatureByBleRawData(new byte[] {36, 52, 25}), D);
        assertArrayEquals(new float[] {0, 0}, RNBleUtil.analyzeTemperatureByBleRawData(null), D);
        // Big-endian: 0x012C is 300. One 0xFF reads as 255, but four of them wrap to the int −1.
        // An empty array gives "0".
        assertEquals("300", RNBleUtil.byteToString(new byte[] {0x01, 0x2C}));
        assertEquals("255", RNBleUtil.byteToString(new byte[] {(byte) 0xFF}));
        assertEquals("0", RNBleUtil.byteToString(new byte[0]));
        assertEquals("-1", RNBleUtil.byteToString(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
    }

    @Test
    public void formatsTemperaturesInCelsiusOrFahrenheit() {
        // Celsius values from 35 to 42 inclusive show two decimals. Below is LO, above is HI, and
        // NaN is HI.
        assertEquals("35.00", RNBleUtil.getShowTempValue(35f, true));
        assertEquals("LO", RNBleUtil.getShowTempValue(34.99f, true));
        assertEquals("42.00", RNBleUtil.getShowTempValue(42f, true));
        assertEquals("HI", RNBleUtil.getShowTempValue(42.01f, true));
        assertEquals("HI", RNBleUtil.getShowTempValue(Float.NaN, true));
        // In Fahrenheit, 37 ℃ converts to 98.60. LO and HI are still judged on the Celsius input:
        // 34.9 and 42.5.
        assertEquals("98.60", RNBleUtil.getShowTempValue(37f, false));
        assertEquals("LO", RNBleUtil.getShowTempValue(34.9f, false));
        assertEquals("HI", RNBleUtil.getShowTempValue(42.5f, false));
        assertEquals("36.50℃", RNBleUtil.showBeautyTempValueWithUnit(36.5f, true));
        assertEquals("98.60°F", RNBleUtil.showBeautyTempValueWithUnit(37f, false));
        // With the unit appended there is no HI cutoff: 45 still shows as a number.
        assertEquals("45.00℃", RNBleUtil.showBeautyTempValueWithUnit(45f, true));
        assertEquals("25.10", RNBleUtil.getShowEnvTempValue(25.1f));
        // 90061000 ms is 1 day 1 h 1 min 1 s, and the seconds are dropped. 30 s still shows one
        // minute, zero parts are left out, and 0 is unknown.
        assertEquals("约1天1小时1分钟", RNBleUtil.calcMeasureTime(90061000L));
        assertEquals("约1分钟", RNBleUtil.calcMeasureTime(30000L));
        assertEquals("约2小时", RNBleUtil.calcMeasureTime(7200000L));
        assertEquals("未知", RNBleUtil.calcMeasureTime(0L));
    }

    @Test
    public void colorsAndRecordPointsFollowTheirThresholds() {
        // 37.4 and above is red, just below is green.
        assertEquals(Color.RED, RNBleUtil.getShowTempColor(37.4f));
        assertEquals(Color.parseColor("#1d953f"), RNBleUtil.getShowTempColor(37.39f));
        // Types 1 to 4 use themselves as the minimum with 5 units. Type 5 has 6 units. Type 6, 0
        // and −1 fall back to 10 with 6 units. The type and unit flag pass through unchanged.
        assertRp(RNBleUtil.getRecordPointAttr(1, 0, true), 1, 5, 0, true);
        assertRp(RNBleUtil.getRecordPointAttr(4, 1, false), 4, 5, 1, false);
        assertRp(RNBleUtil.getRecordPointAttr(5, 0, true), 5, 6, 0, true);
        assertRp(RNBleUtil.getRecordPointAttr(6, 0, true), 10, 6, 0, true);
        assertRp(RNBleUtil.getRecordPointAttr(0, 0, true), 10, 6, 0, true);
        assertRp(RNBleUtil.getRecordPointAttr(-1, 2, false), 10, 6, 2, false);
    }

    private static void assertRp(RecordPointAttr attr, int min, int unitCount, int type, boolean celsius) {
        assertEquals(min, attr.rpMin);
        assertEquals(unitCount, attr.rpShowUnitCount);
        assertEquals(type, attr.rpType);
        assertEquals(celsius, attr.unitSheshidu);
    }
}
