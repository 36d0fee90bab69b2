/*
 * Runs measurements on a connected thermometer at 80% battery. start() opens the start dialog,
 * picks an interval and returns the live page. Each test sends readings, idles the clock forward
 * and checks the page, then ends the session through the stop button, low battery or a dropped
 * link, and reads the saved record back from DBManager. Shown values are the sent ones plus 0.4
 * unless the user measure type is turned off. With the interval start() picks, the first reading
 * and later ones a minute or more apart are kept, so records are checked for count, high, low,
 * total time and the day's highest.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.RNLowPowerDialog;
import com.callarel.thermometer.page.common.RecordTypeSelectionDialog;
import com.callarel.thermometer.page.common.TempWarnView;
import com.callarel.thermometer.page.common.YesNoDialog;
import com.callarel.thermometer.page.home.MeasurePageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Starting a measurement, the live page, its three endings and the saved record. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * Dialog button ids from the thermcore module's R, used here for both the start dialog and the
     * YesNoDialog.
     */
    private static final int YES = com.callarel.thermcore.R.id.general__base_dailog_view__yes;
    private static final int NO = com.callarel.thermcore.R.id.general__base_dailog_view__no;
    private StandInThermometer thermometer;
    private ThermometerActivity main;

    @Before
    public void setUp() {
        thermometer = new StandInThermometer(NAME, MAC);
        thermometer.setBattery(80);
        main = openConnected(thermometer);
    }

    private MeasurePageView start() {
        tap(main, R.id.device_info__measure_start);
        ((RadioButton) dialog().findViewById(R.id.one)).setChecked(true);
        tapInDialog(YES);
        idleFor(1000);
        return (MeasurePageView) topPage(main);
    }

    private static String warn(View page) {
        TempWarnView warn = page.findViewById(R.id.measure_temp_high_warning);
        // Returns an empty string when the warning view is hidden, so the tests can compare text
        // directly.
        return warn.getVisibility() == View.VISIBLE ? text(warn, R.id.value) : "";
    }

    private static RNMeasureMark record() {
        return DBManager.getInstance().queryLastMeasureMark();
    }

    @Test
    public void startNeedsBatteryAndAnInterval() {
        // At 24% the start is refused with the low-power dialog and no page opens; idleFor(5000)
        // first lets the panel's poll read the new level.
        thermometer.setBattery(24);
        idleFor(5000);
        tap(main, R.id.device_info__measure_start);
        assertTrue(dialog() instanceof RNLowPowerDialog && dialog().isShowing());
        assertEquals(main.getString(R.string.low_power_unmeasure), text(dialog().getWindow().getDecorView(), R.id.message));
        assertNull(topPage(main));
        tapInDialog(R.id.btn_ok);
        assertFalse(dialog().isShowing());

        // 25% is enough to reach the interval dialog.
        thermometer.setBattery(25);
        idleFor(5000);
        tap(main, R.id.device_info__measure_start);
        assertTrue(dialog() instanceof RecordTypeSelectionDialog);
        // Confirming with no interval picked keeps the dialog open and shows a toast.
        tapInDialog(YES);
        assertEquals("您还未选择温度采集间隔～", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertNull(topPage(main));
        ((RadioButton) dialog().findViewById(R.id.five)).setChecked(true);
        tapInDialog(YES);
        assertFalse(dialog().isShowing());
        assertTrue(topPage(main) instanceof MeasurePageView);
    }

    @Test
    public void liveReadingsShownKeptPerMinuteAndSavedOnStop() {
        MeasurePageView page = start();
        assertEquals("80%", value(page, R.id.measure_dev_power));
        // Start time taken right after the page opens; the saved record's start must equal it.
        long begin = ShadowSystem.currentTimeMillis();
        thermometer.sendReading(36.5f, 35.5f);
        idle();
        TextView cur = page.findViewById(R.id.curTemp);
        // 36.5 sent shows as 36.9, in green, with the normal warning; the environment reading is
        // shown as sent.
        assertEquals(RNBleUtil.getShowTempValue(36.9f, true), cur.getText().toString());
        assertEquals(Color.parseColor("#1d953f"), cur.getCurrentTextColor());
        assertEquals("35.50℃", value(page, R.id.measure_temp_env));
        assertEquals("正常", warn(page));
        // This second reading falls in the same minute and is not kept; the record later holds
        // only two readings.
        thermometer.sendReading(36.0f, 35.0f);
        idleFor(60_000);

        // An environment reading of 32.4 puts the page into warm-up: the value shows as dashes,
        // the warm-up message appears, and the value blinks, its visibility changing within 500.
        thermometer.sendReading(36.5f, 32.4f);
        idle();
        assertEquals("---", cur.getText().toString());
        assertEquals("测温设备正在预热中....", warn(page));
        int shown = cur.getVisibility();
        idleFor(500);
        assertNotEquals(shown, cur.getVisibility());
        // The further 59_500 completes a second minute, so the next reading lands at least 120_000
        // after begin.
        idleFor(59_500);

        // 37.6 shows as 38.0, in red, with a higher warning level.
        thermometer.sendReading(37.6f, 37.0f);
        idle();
        assertEquals(View.VISIBLE, cur.getVisibility());
        assertEquals(Color.RED, cur.getCurrentTextColor());
        assertEquals("中热", warn(page));

        // The page's extra button asks whether to stop. NO keeps the page; the back key brings the
        // question again, and YES ends the session.
        page.findViewById(com.callarel.thermcore.R.id.general__page_view__extra).performClick();
        idle();
        assertTrue(dialog() instanceof YesNoDialog);
        tapInDialog(NO);
        assertSame(page, topPage(main));
        main.onBackPressed();
        idle();
        tapInDialog(YES);
        idleFor(1000);
        assertNotSame(page, topPage(main));

        RNMeasureMark mark = record();
        assertEquals(begin, mark.getStartTime());
        // Two kept readings, 36.9 and 38.0; the same-minute reading and the warm-up reading are
        // left out. Total time is the last kept reading's time minus the start.
        assertEquals(2, mark.getTempNum());
        assertEquals(38.0f, mark.getHighTemp(), 0.01f);
        assertEquals(36.9f, mark.getLowTemp(), 0.01f);
        List<RNTemperature> kept = DBManager.getInstance().queryTemperature(0, Long.MAX_VALUE, mark.getId());
        assertEquals(2, kept.size());
        assertEquals(36.9f, kept.get(0).value, 0.01f);
        assertTrue(kept.get(1).time - begin >= 120_000);
        assertEquals(kept.get(1).time - begin, mark.getTotalTime());
        // The day's row stores 38.0 as its highest.
        assertEquals(38.0f, DBManager.getInstance()
                .queryRNMeasureDate(new SimpleDateFormat("yyyy/MM/dd").format(new Date(begin))).temperature, 0.01f);
    }

    @Test
    public void fahrenheitWithoutOffsetEndsOnLowBattery() {
        app().setTemperatureUnit(false);
        // Fahrenheit with the offset off: 37.0 sent is shown unchanged, and the environment's 36.0
        // ℃ becomes 36.0 × 9/5 + 32 = 96.80 °F.
        app().setUserMeasureType(false);
        MeasurePageView page = start();
        assertTrue(text(page, R.id.temp_target_tips).endsWith("(°F)"));
        thermometer.sendReading(37.0f, 36.0f);
        idle();
        assertEquals(RNBleUtil.getShowTempValue(37.0f, false), text(page, R.id.curTemp));
        assertEquals("96.80°F", value(page, R.id.measure_temp_env));
        idleFor(60_000);
        thermometer.sendReading(37.2f, 36.0f);

        // Battery at 20% mid-session raises the low-power dialog while the page stays open; OK
        // ends the session and saves it.
        thermometer.setBattery(20);
        idleFor(5000);
        assertEquals("20%", value(page, R.id.measure_dev_power));
        assertTrue(dialog() instanceof RNLowPowerDialog && dialog().isShowing());
        assertEquals(main.getString(R.string.low_power_measure_end), text(dialog().getWindow().getDecorView(), R.id.message));
        assertSame(page, topPage(main));
        tapInDialog(R.id.btn_ok);
        assertNotSame(page, topPage(main));
        // Both readings are kept, and the record's high is 37.2, as sent.
        assertEquals(2, record().getTempNum());
        assertEquals(37.2f, record().getHighTemp(), 0.01f);
    }

    @Test
    public void dropEndsMeasurementWithToast() {
        MeasurePageView page = start();
        thermometer.sendReading(36.5f, 35.5f);
        idleFor(60_000);
        thermometer.sendReading(36.5f, 35.5f);
        idle();
        // Losing the link ends the session at once with a toast naming the MAC, and the two
        // readings, taken a minute apart, are saved.
        thermometer.outOfRange();
        idle();
        assertEquals("设备" + MAC + "已经断开！", ShadowToast.getTextOfLatestToast());
        assertNotSame(page, topPage(main));
        assertEquals(2, record().getTempNum());
        assertTrue(record().getTotalTime() >= 60_000);
    }
}
