/*
 * Walks through the first-launch agreement on the splash screen. The agreement dialog loads a
 * bundled HTML page. Declining shows a toast and leaves the stored ARGMENT flag false with no next
 * screen. Tapping the splash opens a fresh dialog, and agreeing stores the flag and starts
 * ThermometerActivity 800 after. A second app object built on the same base context then reads the
 * flag, and its launch shows no dialog.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.page.common.PersimissionArgementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void agreementCancelShowAgainAgreeThenSkipped() {
        Activity splash = launch();
        Dialog first = dialog();
        assertTrue(first instanceof PersimissionArgementDialog && first.isShowing());
        assertEquals("file:///android_asset/argment.html",
                shadowOf((WebView) first.findViewById(R.id.conent)).getLastLoadedUrl());

        tapInDialog(R.id.general__base_dailog_view__no);
        assertEquals("请您仔细阅读隐私条款！", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isShowing());
        assertFalse((boolean) SPUtils.get(app(), "ARGMENT", false));
        idleFor(1000);
        // Declining starts nothing, even after idleFor(1000).
        assertNull(shadowOf(splash).getNextStartedActivity());

        tap(splash, R.id.splash_content);
        // A new dialog instance, not the dismissed one shown again.
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.general__base_dailog_view__yes).performClick();
        assertFalse(dialog().isShowing());
        assertTrue((boolean) SPUtils.get(app(), "ARGMENT", false));
        // At 799 nothing has started; one more step, to 800, starts the main activity and finishes
        // the splash.
        idleFor(799);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ThermometerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A new app object (a later process) reads the stored flag, and its launch skips the dialog.
        ThermometerApp later = new ThermometerApp();
        // attach is called through reflection to give the new app the same base context, so it
        // reads the same stored preferences.
        ReflectionHelpers.callInstanceMethod(later, "attach",
                ClassParameter.from(Context.class, app().getBaseContext()));
        later.onCreate();
        assertTrue((boolean) SPUtils.get(later, "ARGMENT", false));
        Dialog shown = dialog();
        Activity again = launch();
        // The latest dialog is still the earlier one, so this launch opened none.
        assertSame(shown, dialog());
        idleFor(800);
        assertEquals(ThermometerActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
