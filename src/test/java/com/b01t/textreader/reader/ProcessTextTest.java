package com.b01t.textreader.reader;

import static com.b01t.textreader.reader.ReadAloudTest.ID;
import static com.b01t.textreader.reader.ReadAloudTest.listener;
import static com.b01t.textreader.reader.ReadAloudTest.tts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.ProcessTextActivity;
import com.b01t.textreader.service.TextToSpeakService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: text selected in another app and sent with ACTION_PROCESS_TEXT is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTextTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    static void select(String text) {
        Robolectric.buildActivity(ProcessTextActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup();
    }

    /** The engine the service made finishes its init and starts the utterance. */
    static String spokenAndPlaying() {
        TextToSpeech tts = tts();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        listener().onStart(ID);
        assertFalse(shadowOf(tts).isShutdown());
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void speaksSelectedTextWhetherServiceRunsOrNot() {
        select("Read this.");
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TextToSpeakService.class, start).create().startCommand(0, 1);
        assertEquals("Read this.", spokenAndPlaying());

        TestSupport.running(TextToSpeakService.class);
        select("Then this.");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Then this.", spokenAndPlaying());
    }
}
