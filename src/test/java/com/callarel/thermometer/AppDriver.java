package com.callarel.thermometer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarel.thermcore.app.ui.view.PagesView;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.DevConnListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does: from the launcher, with taps on the app's own views.
 */
public final class AppDriver {
    public static final String NAME = "RNE-1234";
    public static final String MAC = "11:22:33:44:55:66";

    private AppDriver() {
    }

    public static ThermometerApp app() {
        return (ThermometerApp) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** DBManager is a process-wide singleton that outlives each test's app: close and forget it. */
    public static void freshDatabase() {
        if (DBManager.getInstance() != null) {
            ReflectionHelpers.<android.database.sqlite.SQLiteDatabase>getField(DBManager.getInstance(), "mDb").close();
            ReflectionHelpers.setStaticField(DBManager.class, "mSingleton", null);
        }
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return splash;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the latest dialog. */
    public static void tapInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Launcher, agreement accepted if asked, then the main screen it opens after 800 ms. */
    public static ThermometerActivity openMain() {
        Activity splash = launch();
        Dialog agreement = dialog();
        if (agreement != null && agreement.isShowing()) {
            tapInDialog(com.callarel.thermcore.R.id.general__base_dailog_view__yes);
        }
        idleFor(800);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        ThermometerActivity main = Robolectric.buildActivity(ThermometerActivity.class, next).setup().get();
        idle();
        return main;
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap on a list item, sent to its grid as touch events at the item's centre. */
    public static void tapItem(View grid, View item) {
        float x = item.getLeft() + item.getWidth() / 2f - grid.getScrollX();
        float y = item.getTop() + item.getHeight() / 2f - grid.getScrollY();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The value of the KeyValueView with that id. */
    public static String value(View root, int id) {
        return text(root.findViewById(id), com.callarel.thermcore.R.id.value);
    }

    /** The top page, or null. */
    public static View topPage(Activity activity) {
        PagesView pages = activity.findViewById(R.id.activity_therm__pages);
        return pages.getChildCount() == 0 ? null : pages.getChildAt(pages.getChildCount() - 1);
    }

    /** Turns Bluetooth on as the phone does when the app asks: the adapter's state broadcast. */
    public static void bluetoothTurnsOn() {
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        app().sendBroadcast(on);
        idle();
    }

    /** A fresh database, permissions granted, and the main screen with the thermometer connected from Home. */
    public static ThermometerActivity openConnected(StandInThermometer thermometer) {
        freshDatabase();
        thermometer.comeInRange();
        grantPermissions();
        ThermometerActivity main = openMain();
        connectFromHome(main);
        return main;
    }

    /** Home's connect button, the scan, and a tap on the first listed device. */
    public static void connectFromHome(ThermometerActivity main) {
        tap(main, R.id.connect_dev);
        idleFor(200);
        bluetoothTurnsOn();
        idleFor(1000);
        DevConnListView list = find(topPage(main), DevConnListView.class);
        tapItem(list, list.getChildAt(0));
        idleFor(2000);
    }

    /**
     * Home's start button, the one-minute interval, one reading a minute (body, and 1 ℃ less
     * around it, so nothing blinks) from the stand-in, then the stop button and its confirmation.
     */
    public static void measure(ThermometerActivity main, StandInThermometer thermometer, float... bodies) {
        tap(main, R.id.device_info__measure_start);
        ((android.widget.RadioButton) dialog().findViewById(R.id.one)).setChecked(true);
        tapInDialog(com.callarel.thermcore.R.id.general__base_dailog_view__yes);
        idleFor(1000);
        for (float body : bodies) {
            thermometer.sendReading(body, body - 1);
            idleFor(60_000);
        }
        topPage(main).findViewById(com.callarel.thermcore.R.id.general__page_view__extra).performClick();
        idle();
        tapInDialog(com.callarel.thermcore.R.id.general__base_dailog_view__yes);
        idleFor(1000);
    }
}
