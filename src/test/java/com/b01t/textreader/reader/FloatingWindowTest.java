/*
 * Checks the floating control window that TextToSpeakService adds to the window manager when the
 * preference and the overlay permission allow it. Reading starts from text selected in another
 * app, and the engine's init is completed by hand. Buttons are tapped only after the looper has
 * advanced past the click guard. The first test follows progress, pause, resume, next, previous
 * and close. The second shows that the overlay hides while the app's reader is open and comes back
 * only once the app's last screen stops.
 */
package com.b01t.textreader.reader;

import static com.b01t.textreader.reader.ReadAloudTest.ID;
import static com.b01t.textreader.reader.ReadAloudTest.idle;
import static com.b01t.textreader.reader.ReadAloudTest.listener;
import static com.b01t.textreader.reader.ReadAloudTest.tts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The floating control window of TextToSpeakService. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private Application app;
    private ServiceController<TextToSpeakService> controller;
    private View overlay;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // Both switches are needed for the service to add the overlay.
        AppPref.getInstance(app).setValue("SHOW_FLOATING_CONTROL_WINDOW", true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Text selected in another app starts the service; its engine finishes its init. */
    private void start(String text) {
        ProcessTextTest.select(text);
        // The start intent comes from the select step's startService, so the service gets exactly
        // what the selection sent.
        controller = Robolectric.buildService(TextToSpeakService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Marks the service as running for the code that checks this.
        TestSupport.running(TextToSpeakService.class);
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        overlay = controller.get().overlayView;
        // The overlay must already be attached to the window manager once the engine is ready.
        assertTrue(windows().contains(overlay));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Taps an overlay button once its click guard has passed. */
    private void tap(int id) {
        // Advances the main looper by 1600 ms before each tap, so a tap soon after the last one is
        // not dropped by the click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        overlay.findViewById(id).performClick();
        idle();
    }

    private String spoken() {
        // The service may make a fresh engine after a control, so the current one is initialised
        // before its spoken text is read.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        listener();
        return shadowOf(tts()).getLastSpokenText();
    }

    @Test
    public void overlayControlsTheReading() {
        start("One\nTwo\nThree");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        UtteranceProgressListener first = listener();
        // the engine calls its listener on a thread of its own
        CompletableFuture.runAsync(() -> first.onStart(ID)).join();
        idle();
        // On the first start the window shows the whole selected text.
        assertEquals("One\nTwo\nThree", ((TextView) overlay.findViewById(R.id.tvCurrentSpeakingTextNew)).getText().toString());
        first.onDone(ID);
        listener();
        idle();
        assertEquals("Two", ((TextView) overlay.findViewById(R.id.tvCurrentSpeakingTextNew)).getText().toString());
        // 33 after the first of three paragraphs is done.
        assertEquals(33, ((ProgressBar) overlay.findViewById(R.id.pbTextProgress)).getProgress());

        TextToSpeech playing = tts();
        // The first play tap pauses: the engine is stopped and the window dims to half alpha.
        tap(R.id.ncvOverlayPlay);
        assertTrue(shadowOf(playing).isStopped());
        assertEquals(0.5f, overlay.getAlpha(), 0);
        // A second tap resumes at the paragraph that was paused, at full alpha.
        tap(R.id.ncvOverlayPlay);
        assertEquals("Two", spoken());
        assertEquals(1f, overlay.getAlpha(), 0);
        tap(R.id.ivOverlayNext);
        assertEquals("Three", spoken());
        tap(R.id.ivOverlayPrevious);
        assertEquals("Two", spoken());
        assertEquals("Two", ((TextView) overlay.findViewById(R.id.tvCurrentSpeakingTextNew)).getText().toString());

        tap(R.id.ivOverlayClose);
        // Close stops the service itself and clears its static instance; the window only goes when
        // the service is destroyed.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(TextToSpeakService.instance);
        controller.destroy();
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void homeOpensReaderWhichHidesOverlayOnlyLeavingTheAppShowsItAndTextCanBeHidden() {
        // With this preference set, the speaking text view starts out hidden.
        AppPref.getInstance(app).setValue("SHOW_SPEAKING_TEXT", true);
        start("One");
        assertEquals(View.GONE, overlay.findViewById(R.id.tvCurrentSpeakingTextNew).getVisibility());
        tap(R.id.ivOverlayHome);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(TextToSpeechActivity.class.getName(), home.getComponent().getClassName());
        // The reader is told it was opened from the service.
        assertTrue(home.getBooleanExtra("FROM_SERVICE", false));
        ActivityController<TextToSpeechActivity> reader = Robolectric.buildActivity(TextToSpeechActivity.class, home).setup();
        // The overlay hides once the reader is set up.
        assertEquals(View.GONE, overlay.getVisibility());

        // moving to another screen keeps it hidden; leaving the app (its last screen stops) shows it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping the reader while Home is running is not leaving the app, so the overlay stays
        // hidden.
        reader.pause().stop();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        // Once the app's last screen stops, the overlay is shown again.
        main.pause().stop();
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
