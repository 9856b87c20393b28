/*
 * Checks that text sent with ACTION_PROCESS_TEXT is read aloud by TextToSpeakService. The text is
 * split into paragraphs, and custom rules and the number rule are applied before speaking. The
 * first test covers both the start of a new service and a second selection sent to the running
 * service, which stops the old reading and starts no second service. The second test sends two
 * selections before the service counts as running, so the service gets two start commands, and
 * then a next-paragraph broadcast moves the reading by exactly one paragraph.
 */
package com.b01t.textreader.reader;

import static com.b01t.textreader.reader.ReadAloudTest.tts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.ProcessTextActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.db.entity.CustomRule;

/** Text selected in another app and sent with ACTION_PROCESS_TEXT is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTextTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    /**
     * Opens the process-text screen as another app would; it passes the text on to the service.
     */
    static void select(CharSequence text) {
        Robolectric.buildActivity(ProcessTextActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text)).setup();
    }

    /** The engine the service made finishes its init and plays to the end; it is not shut down before, and no other engine is made. */
    static List<String> spokenToTheEnd() {
        TextToSpeech tts = tts();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The engine must not have been shut down before its init finished.
        assertFalse(shadowOf(tts).isShutdown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of playback no other engine has replaced this one, so its spoken list is
        // the whole reading.
        assertEquals(tts, tts());
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void speaksSelectedTextOnceByParagraphWithRulesWhetherServiceRunsOrNot() {
        AppDatabase.getInstance(app).getAppDao().insertRule(new CustomRule("Dr", "Doctor", 1L));
        AppDatabase.getInstance(app).getAppDao().insertRule(new CustomRule(":)", "smiley", 1L));
        // This rule drops "2.5", which leaves two spaces in "At  now.".
        AppPref.getInstance(app).setValue("NO_READ_NUMBER_RULE_IS_ON", true);
        // styled text, as a browser hands over a selection
        SpannableString selection = new SpannableString("Dr Who :)\nAt 2.5 now.");
        // The bold span makes the selection a styled CharSequence rather than a plain String.
        selection.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        select(selection);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TextToSpeakService.class, start).create().startCommand(0, 1);
        // Each line is spoken once, as its own utterance, with both rules applied.
        assertEquals(Arrays.asList("Doctor Who smiley", "At  now."), spokenToTheEnd());

        // while another text is being read
        TestSupport.running(TextToSpeakService.class);
        select("Old one\nOld two");
        TextToSpeech old = tts();
        shadowOf(old).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ReadAloudTest.listener();
        select(selection);
        // A new selection stops the reading in progress.
        assertTrue(shadowOf(old).isStopped());
        // With the service running, no new start is sent; the text reaches the running service
        // another way.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("Doctor Who smiley", "At  now."), spokenToTheEnd());
    }

    @Test
    public void selectedTwiceBeforeTheServiceIsListedNextMovesOneParagraph() {
        // both selections find no running service, so the service gets two start commands
        select("One\nTwo\nThree");
        select("One\nTwo\nThree");
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The second start command comes to the same service with a later start id.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        TestSupport.running(TextToSpeakService.class);
        // as the reader's and the floating window's next buttons send it
        app.sendBroadcast(new Intent("MOVE_NEXT_PARAGRAPH"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast moves the reading on from One by a single paragraph.
        assertEquals(Arrays.asList("Two", "Three"), spokenToTheEnd());
    }
}
