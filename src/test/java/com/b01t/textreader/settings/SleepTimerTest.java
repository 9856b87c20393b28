/*
 * Turns on auto sleep and picks the second sleep time on More options, then checks that both are
 * stored. It then starts the reading service and steps the main looper's clock to just before and
 * just after that time to see when the service stops itself. The spinner entries come from the
 * sleepTimeInMilliSeconds array, and the entry at the chosen position is the delay.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MoreOptionsActivity;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Auto sleep and sleep time stored on More options; the reading service then stops itself after that time. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    @Test
    public void serviceStopsAfterSleepTime() {
        MoreOptionsActivity options = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewById(R.id.swAutoSleep).performClick();
        Spinner times = options.findViewById(R.id.spSelectSleepTime);
        // The spinner has one entry per array value, so a position indexes the array directly.
        assertEquals(app.getResources().getIntArray(R.array.sleepTimeInMilliSeconds).length, times.getAdapter().getCount());
        times.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPref.getInstance(app).getValue("SLEEP_TIME", false));
        // The position is what gets stored, not the milliseconds.
        assertEquals(1, AppPref.getInstance(app).getValue("SELECTED_SLEEP_TIME", -1));

        // reading starts as the reader starts it; the host lists the service as running
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class,
                new Intent(app, TextToSpeakService.class).putExtra("EXTRA_PROCESS_TEXT", "Good night")).create().startCommand(0, 1);
        TestSupport.running(TextToSpeakService.class);
        // Robolectric does not run started services by itself, so above the service is built with
        // the text extra and given its start command by hand.
        int tenMinutes = app.getResources().getIntArray(R.array.sleepTimeInMilliSeconds)[1];
        // With 1000 ms still to go the service must be running; two more seconds put the clock 1 s
        // past the delay, by which time it must have called stopSelf.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tenMinutes - 1000));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy runs onDestroy so the service does not outlive the test.
        service.destroy();
    }
}
