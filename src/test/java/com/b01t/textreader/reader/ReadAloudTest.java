/*
 * Drives TextToSpeechActivity and TextToSpeakService together under Robolectric. play() types
 * text, taps play after the click guard, and builds the service from the intent the reader
 * started. The engine is the last ShadowTextToSpeech instance. Tests fire its init themselves, and
 * by taking its progress listener with listener() they send onStart, onRangeStart and onDone by
 * hand, re-attaching it when the shadow should play the rest. Highlight and button state are read
 * back through blueStart() and icon(), which use the reader and editor fields that open() and
 * play() set.
 */
package com.b01t.textreader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import app.db.entity.CustomRule;
import app.ui.dialog.StorageConstants;

/** Text typed in the reader is read aloud by TextToSpeakService. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * Utterance id that the tests pass to every progress callback they send by hand.
     */
    static final String ID = "UTTERANCE_ID";
    private Application app;
    private TextToSpeechActivity reader;
    private EditText editor;
    private TextToSpeakService service;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a reader button once its 1.5 s click guard has passed. */
    private void tap(int id) {
        // Advancing the main looper by 1600 ms clears the reader's 1.5 s guard, so consecutive
        // taps in one test are not dropped as double clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        reader.findViewById(id).performClick();
        idle();
    }

    /** The engine the service speaks with now. */
    static TextToSpeech tts() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** Takes the engine's progress listener so that the test, not the shadow, plays its callbacks. */
    static UtteranceProgressListener listener() {
        UtteranceProgressListener listener = shadowOf(tts()).getUtteranceProgressListener();
        tts().setOnUtteranceProgressListener(null);
        return listener;
    }

    private void open() {
        reader = Robolectric.buildActivity(TextToSpeechActivity.class, new Intent(app, TextToSpeechActivity.class)).setup().get();
    }

    /** Opens the reader as Home does (unless open), types the text, taps play and starts the service it asks for. */
    private void play(String text) {
        if (reader == null) {
            open();
        }
        editor = reader.findViewById(R.id.edtTextToSpeech);
        editor.setText(text);
        tap(R.id.ivPlay);
        // The reader only asks for the service; the test builds it from this same intent, so the
        // text extra is checked before the service sees it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(text, start.getStringExtra("EXTRA_PROCESS_TEXT"));
        service = Robolectric.buildService(TextToSpeakService.class, start).create().startCommand(0, 1).get();
        TestSupport.running(TextToSpeakService.class);
    }

    private int icon() {
        // Compares by drawable resource id, so the play/pause state is read from the image the
        // button was last given.
        return shadowOf(((ImageView) reader.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns where the first blue foreground span starts, or -1 when no text is marked; blue
     * marks the paragraph or word being read.
     */
    private int blueStart() {
        for (ForegroundColorSpan span : editor.getText().getSpans(0, editor.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == app.getColor(R.color.blue)) {
                return editor.getText().getSpanStart(span);
            }
        }
        return -1;
    }

    @Test
    public void readsTypedTextParagraphByParagraph() throws Exception {
        AppPref pref = AppPref.getInstance(app);
        // Stored rate 15 and pitch 8 are expected to reach the engine as 150 and 80, per the
        // assertions on mParams below.
        pref.setValue("SPEECH_RATE", 15);
        pref.setValue("SPEECH_PITCH", 8);
        pref.setValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
        pref.setValue("SELECTED_SPEECH_VOICE", 0);
        pref.setValue("NO_READ_WEB_LINKS_RULE_IS_ON", true);
        pref.setValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", true);
        pref.setValue("NO_READ_NUMBER_RULE_IS_ON", true);
        // Custom rule replacing Hello with Hi, so the spoken text shows that rules are applied
        // before speaking.
        AppDatabase.getInstance(app).getAppDao().insertRule(new CustomRule("Hello", "Hi", 1L));
        // Registers a service for the TTS intent filter under Google's engine package, so the
        // service finds and requests that engine, as checked on mRequestedEngine.
        ComponentName google = new ComponentName("com.google.android.tts", "com.google.android.tts.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(google);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(google, filter);
        // the languages list as the voice settings screen leaves it
        StorageConstants.localeDisplayNames.add(Locale.FRANCE.getDisplayName());
        StorageConstants.supportedLocales.add(Locale.FRANCE);
        // The US voice is added first; with voice index 0 the service must still pick the French
        // voice that matches the French language.
        Voice french = new Voice("fr-x", Locale.FRANCE, 400, 200, false, null);
        ShadowTextToSpeech.addVoice(new Voice("en-x", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(french);

        play("Hello, http://a.com world! http://a.com/b\n\nRoom 42.\nThird");
        TextToSpeech tts = tts();
        assertEquals("com.google.android.tts", ReflectionHelpers.getField(tts, "mRequestedEngine"));
        // The engine does nothing until init reports SUCCESS; language, voice, rate and pitch are
        // checked only after it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        assertEquals(french, shadowOf(tts).getCurrentVoice());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // the first paragraph starts: the reader marks it
        UtteranceProgressListener engine = listener();
        // The first paragraph spans index 0 to the blank line, so its blue mark starts at 0.
        engine.onStart(ID);
        idle();
        assertEquals(0, blueStart());
        // it ends: the shadow plays the rest to the end of the text
        tts.setOnUtteranceProgressListener(engine);
        engine.onDone(ID);
        idle();
        // Traced: Hello becomes Hi, both links and the comma and exclamation mark go, leaving "Hi
        // world"; the blank line yields no utterance; 42 and the full stop go from "Room 42.";
        // "Third" is spoken as is.
        assertEquals(Arrays.asList("Hi  world", "Room ", "Third"), shadowOf(tts).getSpokenTextList());
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // After the last paragraph, the mark is cleared, the button shows play again, and the
        // pause flag is false.
        assertEquals(-1, blueStart());
        assertEquals(R.drawable.ic_play, icon());
        assertFalse(pref.getValue("IS_TTS_IS_PAUSE", true));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.stop), notification.actions[0].title.toString());
        // nothing fills the notification's intents in: they are immutable, the stop one for this app only
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getPackage());
        // Sending the stop action must stop the service itself and clear its static instance.
        notification.actions[0].actionIntent.send();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(TextToSpeakService.instance);
    }

    /** A fresh engine speaks once its init succeeds; the test plays its callbacks from then on. */
    private String spoken() {
        // Each new engine waits for init; after SUCCESS the service speaks, and the last spoken
        // text is what it queued for the current paragraph.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts()).getLastSpokenText();
    }

    @Test
    public void wordHighlightPauseResumeNextPrevious() {
        play("One\n\nTwo words\nThree");
        assertEquals("One", spoken());
        // Ending "One" without the shadow lets the service move on by itself; the next engine's
        // listener is then taken, so the following paragraph only starts, without also being
        // reported done.
        listener().onDone(ID);
        UtteranceProgressListener engine = listener();
        assertEquals("Two words", shadowOf(tts()).getLastSpokenText());
        // the engine reaches "words" of the second paragraph
        engine.onRangeStart(ID, 4, 9, 0);
        idle();
        assertEquals(9, blueStart());
        // Each reached word is also stored; the newest row in TblSpokenText holds "words".
        try (Cursor stored = AppDatabase.getInstance(app).query("SELECT spokenText FROM TblSpokenText", null)) {
            assertTrue(stored.moveToLast());
            assertEquals("words", stored.getString(0));
        }

        TextToSpeech paused = tts();
        // Pausing stops and shuts the engine down instead of keeping it; resuming builds a new one
        // that restarts the current paragraph.
        tap(R.id.ivPlay);
        assertTrue(shadowOf(paused).isStopped());
        assertTrue(shadowOf(paused).isShutdown());
        assertEquals(R.drawable.ic_play, icon());
        tap(R.id.ivPlay);
        assertEquals(R.drawable.ic_pause, icon());
        assertEquals("Two words", spoken());
        listener();
        TextToSpeech before = tts();
        tap(R.id.ivForward);
        assertEquals("Three", spoken());
        // an engine that is replaced is shut down
        assertTrue(shadowOf(before).isShutdown());
        listener();
        // Forward on the last paragraph stays on it and speaks "Three" again.
        tap(R.id.ivForward);
        assertEquals("Three", spoken());
        listener();
        tap(R.id.ivBackward);
        assertEquals("Two words", spoken());
    }

    @Test
    public void repeatModeStartsAgainAtTheFirstParagraph() {
        open();
        // The repeat button toggles the REPEAT_MODE preference before any text is played.
        tap(R.id.ivRepeatMode);
        assertTrue(AppPref.getInstance(app).getValue("REPEAT_MODE", false));
        play("One\nTwo");
        assertEquals("One", spoken());
        listener().onDone(ID);
        listener();
        // paused in the second paragraph and resumed: at the end the text starts again from its first
        tap(R.id.ivPlay);
        tap(R.id.ivPlay);
        // The resumed engine keeps its listener, so the shadow plays "Two" to its end; the service
        // then opens another engine for the first paragraph.
        TextToSpeech resumed = tts();
        spoken();
        idle();
        // Only "Two" went through the resumed engine; "One" is spoken by the engine created after
        // it.
        assertEquals(Arrays.asList("Two"), shadowOf(resumed).getSpokenTextList());
        assertEquals("One", spoken());
        assertEquals(R.drawable.ic_pause, icon());
    }
}
