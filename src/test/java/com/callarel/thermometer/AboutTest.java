/*
 * Drives the About tab end to end through AppDriver. Before each test it makes a fresh database,
 * grants permissions, opens the main screen, stores one 37 ℃ measurement and switches to tab 2.
 * The tests check that the unit and measure-mode settings apply only on leaving their page,
 * survive into a new app object and relabel the history. They also check the version label, the
 * user guide pages, the asset web pages, and the logo long press that clears preferences and
 * records.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.page.BottomTabBar;
import com.callarel.thermometer.page.home.UserGuideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private ThermometerActivity main;

    @Before
    public void openWithARecord() {
        freshDatabase();
        grantPermissions();
        main = openMain();
        long now = System.currentTimeMillis();
        DBManager db = DBManager.getInstance();
        // One mark with one 37 ℃ reading, so the history tab has something to show in either unit.
        RNMeasureMark mark = db.insertMeasureMark(now, 1);
        mark.setTotalTime(60_000);
        mark.setHighTemp(37f);
        mark.setLowTemp(36.5f);
        mark.setTempNum(2);
        db.insertTemperature(new RNTemperature(37f, now), mark);
        db.updateMeasureData(now, 37f);
        db.updateMeasureMark(mark);
        // Tab 1 is visited before tab 2. Each pick idles so the switch takes effect.
        pickTab(1);
        pickTab(2);
    }

    private void pickTab(int index) {
        ((BottomTabBar) main.findViewById(R.id.therm_bottom_bar)).getChildAt(index).performClick();
        idle();
    }

    /** The texts shown under a view. */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            s.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void back() {
        // Waits 1000 ms after the tap so delayed work from closing the page has run.
        topPage(main).findViewById(R.id.general__page_view__back).performClick();
        idleFor(1000);
    }

    /**
     * Reflection calls attach with the current base context, then onCreate, so the new object
     * reads the same stored settings a later process would.
     */
    private static ThermometerApp newApp() {
        ThermometerApp later = new ThermometerApp();
        ReflectionHelpers.callInstanceMethod(later, "attach",
                ClassParameter.from(Context.class, app().getBaseContext()));
        later.onCreate();
        return later;
    }

    @Test
    public void unitAndMeasureTypeKeptOnBackAndFollowedByLabels() {
        assertEquals("摄氏度（℃）", label(R.id.temp_show_unit));
        assertEquals("用户模式", label(R.id.measure_type));

        tap(main, R.id.temp_unit_group);
        tap(main, R.id.huashidu);
        // Choosing Fahrenheit is not applied until the page is left with back.
        assertTrue(app().isSheTemperatureUnit());
        back();
        assertFalse(app().isSheTemperatureUnit());
        assertEquals("华氏度（°F）", label(R.id.temp_show_unit));

        tap(main, R.id.measure_type_group);
        assertTrue(main.findViewById(R.id.user).isSelected());
        tap(main, R.id.check);
        back();
        assertEquals("检测模式", label(R.id.measure_type));

        tap(main, R.id.temp_unit_group);
        View fahrenheit = main.findViewById(R.id.huashidu);
        assertTrue(fahrenheit.isSelected());
        // With nothing selected, back shows a toast and the page stays open. Selecting again lets
        // back close it.
        fahrenheit.setSelected(false);
        back();
        assertEquals("您还未选择温度显示单位～", ShadowToast.getTextOfLatestToast());
        assertNotNull(topPage(main));
        tap(main, R.id.huashidu);
        back();
        assertNull(topPage(main));
        assertEquals("华氏度（°F）", label(R.id.temp_show_unit));

        pickTab(1);
        // The stored 37 ℃ reading now shows as 98.60 °F, and no Celsius sign is left.
        String history = texts(main.findViewById(R.id.viewPager));
        assertTrue(history, history.contains("98.60°F"));
        assertFalse(history, history.contains("℃"));

        // Kept: a new app object (a later process) reads both settings as stored.
        ThermometerApp later = newApp();
        assertFalse(later.isSheTemperatureUnit());
        assertFalse(later.isUserMeasureType());
    }

    @Test
    public void guidePrivacyCompanyVersionAndLogoLongPress() throws Exception {
        // The label is the version name followed by the version code in parentheses.
        assertEquals(BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")", label(R.id.app_version));

        tap(main, R.id.about_user_guide);
        // The guide has 3 pages. The third step's text is found only after paging to item 2 and
        // idling.
        ViewPager pager = find(topPage(main), UserGuideView.class).findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("第一步|打开手机蓝牙和耳温计电源|"));
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle();
        assertTrue(texts(pager).contains("第三步|在首页点击“连接设备”，选择您的耳温计|"));
        back();

        // Each row opens a page whose title and loaded asset URL are checked. The asset must exist
        // and be non-empty.
        String[][] pages = {{"隐私条款", "argment.html"}, {"关于我们", "callarel.html"}};
        int[] rows = {R.id.about_permission, R.id.about_callarel};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(pages[i][0], ((TextView) topPage(main)
                    .findViewById(R.id.general__page_view__title)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i][1],
                    shadowOf(find(topPage(main), WebView.class)).getLastLoadedUrl());
            assertTrue(main.getAssets().open(pages[i][1]).available() > 0);
            back();
        }

        // The flag is set first so the clearing below can be seen.
        SPUtils.put(app(), "DEV_CONNECTED", true);
        main.findViewById(R.id.about_logo).performLongClick();
        idle();
        assertEquals("已成功清楚所有测试数据！", ShadowToast.getTextOfLatestToast());
        // Both keys read false even with a default of true.
        assertFalse((boolean) SPUtils.get(app(), "ARGMENT", true));
        assertFalse((boolean) SPUtils.get(app(), "DEV_CONNECTED", true));
        DBManager db = DBManager.getInstance();
        assertTrue(db.queryMeasureMarks().isEmpty());
        assertNull(db.queryHighRNTemperature());
        assertNull(db.queryMaxNumMeasureDate());
        pickTab(1);
        assertFalse(texts(main.findViewById(R.id.viewPager)).contains("℃"));
        // After the clearing, launching again shows a dialog once more.
        launch();
        assertTrue(dialog().isShowing());
    }
}
