/*
 * Gives Robolectric's TextToSpeech shadow two installed engines, two available languages and three
 * voices. The test then picks engine, language, voice and rate on the text settings screen. It
 * checks that they are stored and that both the reader's play service and the auto-speak service
 * create their TextToSpeech with them. The helpers move things on by hand: they call the last
 * engine's init listener with SUCCESS, and they build each service from the start intent the app
 * recorded. Spinner choices only take effect after the main looper is idled, because real spinner
 * selection is switched on.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MoreOptionsActivity;
import com.b01t.textreader.activities.TextSettingScreenActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.activities.TextToSpeechRulesActivity;
import com.b01t.textreader.service.AutoSpeakService;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import app.ui.dialog.StorageConstants;

/** Engine, language, voice, rate and pitch chosen on the settings screen and used by the reader's speech. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceSettingsTest {
    /**
     * The second French voice, which is expected at position 1 of the voice list once French is
     * chosen; it is kept as a constant so the voice set on the engine can be compared with it.
     */
    private static final Voice FR_B = new Voice("fr-b", Locale.FRANCE, 400, 200, false, Collections.emptySet());
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // as on a device, a spinner reports a selection after layout and only when it changes
        // (Robolectric's default calls onItemSelected inside every setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // two installed engines that answer the TTS service intent, with their languages and voices
        TestSupport.installEngine("com.samsung.SMT");
        TestSupport.installEngine("com.google.android.tts");
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("en-us-a", Locale.US, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("fr-a", Locale.FRANCE, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(FR_B);
    }

    @After
    public void tearDown() {
        // The property applies to the whole JVM, so it is cleared again after each test.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String requestedEngine() {
        // mRequestedEngine is TextToSpeech's private field holding the engine package given to its
        // constructor, so it shows which engine the app asked for; only the latest instance is
        // read.
        return ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine");
    }

    /** Auto speak is switched on in the reader and the service it asks for starts. */
    private void startAutoSpeak(TextToSpeechActivity reader) {
        reader.findViewById(R.id.swAutoSpeak).performClick();
        // The switch only records a service start; the service is built from that intent and given
        // a start command so it actually runs.
        Robolectric.buildService(AutoSpeakService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.running(AutoSpeakService.class);
    }

    /** Types a word and the space that ends it at the reader's cursor. */
    private static void typeWord(TextToSpeechActivity reader, String word) {
        EditText editor = reader.findViewById(R.id.edtTextToSpeech);
        // Inserts at the cursor rather than replacing the text; the trailing space is what ends
        // the word, so auto speak sees a finished word.
        editor.getText().insert(editor.getSelectionEnd(), word + " ");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine finishes initialising: its init callback runs. */
    private static void engineReady() {
        // Delivers SUCCESS to the last engine's init listener, then idles so that the code waiting
        // on initialisation runs.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(Spinner spinner, int position) {
        // getView builds the row as the user sees it, so the check reads the visible label rather
        // than the adapter's item.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner).findViewById(R.id.tvSpinnerItem)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        // Two seconds of looper time pass before each click, so that delayed work from the
        // previous step finishes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choicesAreStoredAndSpoken() {
        TextToSpeechActivity reader = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        Intent open = click(reader, R.id.ivTextSetting);
        assertEquals(TextSettingScreenActivity.class.getName(), open.getComponent().getClassName());
        TextSettingScreenActivity settings = Robolectric.buildActivity(TextSettingScreenActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        engineReady();

        Spinner engines = settings.findViewById(R.id.spSelectSpeechEngine);
        // The two installed engines plus the system-default entry, which comes last.
        assertEquals(3, engines.getAdapter().getCount());
        assertEquals("com.google.android.tts", label(engines, 1));
        assertEquals(settings.getString(R.string.system_default_speech_engine), label(engines, 2));

        // The engine bound before the choice, kept so the test can check that it is shut down.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        select(engines, 1);
        engineReady();
        // The stored value is the spinner position.
        assertEquals(1, AppPref.getInstance(app).getValue("SELECTED_SPEECH_ENGINES", -1));
        // the engine bound before the choice is released
        assertTrue(shadowOf(first).isShutdown());
        // The language spinner follows StorageConstants.supportedLocales, so the index of FRANCE
        // in that list is its position.
        int french = StorageConstants.supportedLocales.indexOf(Locale.FRANCE);
        select(settings.findViewById(R.id.spSelectLanguage), french);
        assertEquals(french, AppPref.getInstance(app).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1));
        Spinner voices = settings.findViewById(R.id.spSelectVoice);
        // Once French is chosen, only the two French voices are listed and the US voice is not.
        assertEquals(2, voices.getAdapter().getCount());
        select(voices, 1);
        assertEquals(1, AppPref.getInstance(app).getValue("SELECTED_SPEECH_VOICE", -1));

        // a tap at the right end of the rate slider: the thumb is redrawn with the new number
        SeekBar rate = settings.findViewById(R.id.seekBarRate);
        BitmapDrawable thumb = (BitmapDrawable) rate.getThumb();
        // A DOWN and UP at the last pixel of the bar move the progress to its end, which the
        // screen stores as SPEECH_RATE 20.
        rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rate.getWidth() - 1, 1, 0));
        rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rate.getWidth() - 1, 1, 0));
        assertEquals(20, AppPref.getInstance(app).getValue("SPEECH_RATE", -1));
        // The thumb is replaced by a new bitmap showing the number; comparing pixels works because
        // the class runs in NATIVE graphics mode.
        assertFalse(thumb.getBitmap().sameAs(((BitmapDrawable) rate.getThumb()).getBitmap()));

        Intent install = click(settings, R.id.ivManageVoiceData);
        // Manage voice data asks the chosen engine's package for its INSTALL_TTS_DATA screen.
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", install.getAction());
        assertEquals("com.google.android.tts", install.getPackage());
        assertEquals(TextToSpeechRulesActivity.class.getName(), click(settings, R.id.tvAddRule).getComponent().getClassName());
        assertEquals(MoreOptionsActivity.class.getName(), click(settings, R.id.tvMoreOption).getComponent().getClassName());

        // opened again, the screen shows the stored voice and keeps it
        Spinner again = Robolectric.buildActivity(TextSettingScreenActivity.class).setup().get().findViewById(R.id.spSelectVoice);
        shadowOf(Looper.getMainLooper()).idle();
        engineReady();
        // The new screen selects voice 1 once its engine is ready.
        assertEquals(1, again.getSelectedItemPosition());

        // back in the reader, play speaks with the chosen engine, language, voice and rate
        ((EditText) reader.findViewById(R.id.edtTextToSpeech)).setText("Good morning");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        reader.findViewById(R.id.ivPlay).performClick();
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        engineReady();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The play service asks for the chosen engine package, not the system default.
        assertEquals("com.google.android.tts", ReflectionHelpers.getField(tts, "mRequestedEngine"));
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        assertEquals(FR_B, shadowOf(tts).getCurrentVoice());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // TextToSpeech keeps rate and pitch times 100 in mParams, so the stored rate 20 reaches
        // the engine as 200, a rate of 2.0, and pitch 100 is 1.0.
        assertEquals(200, params.getInt("rate"));
        assertEquals(100, params.getInt("pitch"));
        assertEquals("Good morning", shadowOf(tts).getLastSpokenText());
        service.destroy();

        // speaking while typing uses them too
        startAutoSpeak(reader);
        typeWord(reader, "Bon");
        engineReady();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken text is the word alone, without the space that ended it.
        assertEquals("Bon", shadowOf(tts).getLastSpokenText());
        assertEquals("com.google.android.tts", requestedEngine());
        assertEquals(FR_B, shadowOf(tts).getCurrentVoice());
    }

    @Test
    public void theEnginePickedIsTheOneThatSpeaks() {
        // A third engine, so the list grows to four entries and the system default moves to
        // position 3.
        TestSupport.installEngine("com.example.tts");
        TextToSpeechActivity reader = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        TextSettingScreenActivity settings = Robolectric.buildActivity(TextSettingScreenActivity.class, click(reader, R.id.ivTextSetting)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner engines = settings.findViewById(R.id.spSelectSpeechEngine);
        // The newly installed engine is listed at position 1.
        assertEquals("com.example.tts", label(engines, 1));
        select(engines, 1);
        // The same package also receives the voice data request.
        assertEquals("com.example.tts", click(settings, R.id.ivManageVoiceData).getPackage());
        ((EditText) reader.findViewById(R.id.edtTextToSpeech)).setText("Good morning");
        click(reader, R.id.ivPlay);
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("com.example.tts", requestedEngine());
        service.destroy();

        // the system-default entry, after the three engines: the phone's default engine, Samsung's
        // own here; the screen lists its languages, and both speakers use the one chosen for it
        select(engines, 3);
        engineReady();
        select(settings.findViewById(R.id.spSelectLanguage), StorageConstants.supportedLocales.indexOf(Locale.FRANCE));
        click(reader, R.id.ivPlay);
        Robolectric.buildService(TextToSpeakService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        engineReady();
        assertEquals("com.samsung.SMT", requestedEngine());
        assertEquals(Locale.FRANCE, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        startAutoSpeak(reader);
        typeWord(reader, "Hi");
        engineReady();
        assertEquals("com.samsung.SMT", requestedEngine());
        assertEquals(Locale.FRANCE, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }
}
