/*
 * Tests two parts of ThermometerApp: the readiness queue filled before and run after background
 * initialisation, and the feature registry, where queries by a type return a matching registered
 * instance. Each test uses the Robolectric application object, and the main looper is idled by
 * hand so posted work runs when the test chooses.
 */
package com.callarel.thermcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callarel.thermcore.app.feature.Feature;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermometer.ThermometerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagedAppTest {

    /**
     * EarMeter extends Meter, so a query for Meter can return either one.
     */
    static class Meter implements Feature {
    }

    static class EarMeter extends Meter {
    }

    private final ThermometerApp app = (ThermometerApp) RuntimeEnvironment.getApplication();

    @Test
    public void backgroundInitRunsPreReadyThenQueuedReadyRunnables() throws Exception {
        final List<String> log = new ArrayList<>();
        assertFalse(app.isReady());
        // A null runnable is answered with true. A real one before readiness returns false and is
        // queued.
        assertTrue(app.runWhenReady(null));
        assertFalse(app.runWhenReady(() -> log.add("ready")));
        idle();
        assertTrue(log.isEmpty());
        app.runPreReady(() -> log.add("pre"));
        // Polls for up to 5 s for readiness, idling the looper so work posted to the main thread
        // can run.
        app.runBackgroundInit();
        for (long end = System.currentTimeMillis() + 5000; !app.isReady() && System.currentTimeMillis() < end; Thread.sleep(5))
            idle();
        // One more idle runs the queued "ready" runnable, which comes after the pre-ready one.
        idle();
        assertEquals(Arrays.asList("pre", "ready"), log);

        // Once ready, the runnable runs at once and the call returns true.
        assertTrue(app.runWhenReady(() -> log.add("now")));
        assertEquals("now", log.get(2));
        // runPreReady after readiness runs nothing, so the log stays at 3 entries.
        app.runPreReady(() -> log.add("late pre"));
        idle();
        assertEquals(3, log.size());
    }

    @Test
    public void featureSetRules() {
        Meter first = new Meter();
        EarMeter ear = new EarMeter();
        assertFalse(app.registerFeature(null));
        assertTrue(app.registerFeature(first));
        // A global Meter is refused while a Meter is already registered.
        assertFalse(app.registerGlobalFeature(new Meter()));
        assertTrue(app.registerFeature(ear));
        // The latest registration wins. The same registry is seen through ManagedContext.of(app).
        assertSame(ear, app.queryFeature(Meter.class));
        assertSame(ear, ManagedContext.of(app).queryFeature(EarMeter.class));
        // Registering first again returns true and makes it the answer once more.
        assertTrue(app.registerFeature(first));
        assertSame(first, app.queryFeature(Meter.class));
        assertTrue(app.unregisterFeature(null));
        assertFalse(app.unregisterFeature(new Meter()));
        // With first removed, the Meter query falls back to ear.
        assertTrue(app.unregisterGlobalFeature(first));
        assertSame(ear, app.queryFeature(Meter.class));
        assertTrue(app.unregisterFeature(ear));
        assertNull(app.queryFeature(Meter.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
