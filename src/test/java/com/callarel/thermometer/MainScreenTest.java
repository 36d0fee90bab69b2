/*
 * Checks how the main screen handles runtime permissions and an old database. shown() reports the
 * visible fragments and the highlighted bottom-bar tab as one string, and pickTab() clicks a tab.
 * answer() plays the system's reply to the last permission request by granting in the shadow app
 * and dispatching the result to the activity. One test grants location but refuses storage, then
 * grants storage, and watches the picked tab open and the database appear. The other plants a
 * legacy database in external storage and checks that start-up moves it into the app's database
 * folder with each day's highest reading.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.page.BottomTabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        freshDatabase();
    }

    /** The tabs on screen, and the highlighted one. */
    private static String shown(ThermometerActivity main) {
        // Names of the visible fragments, each followed by a space, then the selected tab's text,
        // such as "HomeFragment 首页" when Home is shown.
        StringBuilder s = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                s.append(f.getClass().getSimpleName()).append(' ');
            }
        }
        BottomTabBar bar = main.findViewById(R.id.therm_bottom_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).isSelected()) {
                s.append(((android.widget.TextView) bar.getChildAt(i)).getText());
            }
        }
        return s.toString();
    }

    private static void pickTab(ThermometerActivity main, int index) {
        ((BottomTabBar) main.findViewById(R.id.therm_bottom_bar)).getChildAt(index).performClick();
        idle();
    }

    /** The system's answer to the last request: the given permissions granted, the rest denied. */
    private static void answer(ThermometerActivity main, String... granted) {
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // A permission is granted only if it is listed in granted; anything asked for but not
            // listed is denied.
            boolean yes = Arrays.asList(granted).contains(asked[i]);
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (yes) {
                // Granting in the shadow app as well makes later permission checks see the grant,
                // so the next request asks only for what is still missing.
                shadowOf(app()).grantPermissions(asked[i]);
            }
        }
        // Names and results go into the extras that Activity's dispatchRequestPermissionsResult
        // reads; that method is called through reflection with request code 0.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, data));
        idle();
    }

    @Test
    public void permissionsRefusedThenGrantedOpenPickedTab() {
        ThermometerActivity main = openMain();
        // Without permissions, the activity opens on About with its tab highlighted.
        assertEquals("AboutFragment 关于", shown(main));

        pickTab(main, 0);
        assertEquals(new HashSet<>(Arrays.asList(LOCATION, WRITE)),
                new HashSet<>(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)));
        // Location alone is not enough: the toast asks for the permissions, About stays shown, and
        // no DBManager is created.
        answer(main, LOCATION);
        assertEquals("为了您更好的体验，请您开通相关权限！", ShadowToast.getTextOfLatestToast());
        assertEquals("AboutFragment 关于", shown(main));
        assertNull(DBManager.getInstance());

        pickTab(main, 1);
        // Location is already granted, so picking History asks only for storage.
        assertArrayEquals(new String[]{WRITE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answer(main, WRITE);
        // Granting storage creates the DBManager and opens the tab that was picked.
        assertNotNull(DBManager.getInstance());
        assertEquals("HistoryFragment 历史", shown(main));
        pickTab(main, 0);
        assertEquals("HomeFragment 首页", shown(main));
    }

    @Test
    public void oldDatabaseUpgradedAtStartKeepsDaysWithTheirHighest() throws Exception {
        // Legacy layout: RNTherm.db under callarel/database in external storage, holding per-day
        // rows and raw readings but no stored highs.
        File dir = new File(Environment.getExternalStorageDirectory(), "callarel/database");
        dir.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "RNTherm.db"), null);
        old.execSQL("create table table_measure_date(_id INTEGER PRIMARY KEY AUTOINCREMENT, md_day text, md_num interger)");
        old.execSQL("create table table_temperature_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, temp_time interger, temp_value float, temp_mark_Id interger)");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Each of the three days gets a date row with md_num 1; the 22nd has no readings, and the
        // reading on the 23rd has no date row.
        String[] days = {"2023/09/20", "2023/09/21", "2023/09/22"};
        for (String day : days) {
            old.execSQL("insert into table_measure_date(md_day, md_num) values('" + day + "', 1)");
        }
        Object[][] readings = {{"2023/09/20 08:00", 36.5f}, {"2023/09/20 23:59", 37.8f},
                {"2023/09/21 00:00", 37.1f}, {"2023/09/21 12:00", 36.9f}, {"2023/09/23 00:00", 39f}};
        for (Object[] r : readings) {
            ContentValues v = new ContentValues();
            v.put("temp_time", sdf.parse((String) r[0]).getTime());
            v.put("temp_value", (Float) r[1]);
            v.put("temp_mark_Id", 1);
            old.insert("table_temperature_detail", null, v);
        }
        // Version 0 marks the file as never upgraded.
        assertEquals(0, old.getVersion());
        old.close();

        grantPermissions();
        // Start-up needs both permissions, granted before opening, and lands on Home.
        assertEquals("HomeFragment 首页", shown(openMain()));
        DBManager db = DBManager.getInstance();
        // The file is moved: it is gone from external storage and present at the app's database
        // path.
        assertFalse(new File(dir, "RNTherm.db").exists());
        assertTrue(app().getDatabasePath("RNTherm.db").exists());
        // For the 20th, the higher of 36.5 and 37.8, since the 23:59 reading still counts for that
        // day. For the 21st, 37.1 from midnight beats 36.9. The 22nd had no readings and returns
        // no entry.
        assertEquals(37.8f, db.queryRNMeasureDate("2023/09/20").temperature, 0.001f);
        assertEquals(37.1f, db.queryRNMeasureDate("2023/09/21").temperature, 0.001f);
        assertNull(db.queryRNMeasureDate("2023/09/22"));
        // The upgraded table keeps new readings' highs.
        db.updateMeasureData(sdf.parse("2023/09/21 13:00").getTime(), 38.2f);
        // 38.2 is above the stored 37.1, so the 21st's high rises to it.
        assertEquals(38.2f, db.queryRNMeasureDate("2023/09/21").temperature, 0.001f);
    }
}
