/*
 * Robolectric test of the reader's auto-speak switch. Turning it on stops TextToSpeakService and
 * starts AutoSpeakService. Each word ended by a space is then spoken with the stored rules, the
 * numbers switch, and the current rate and pitch. The test feeds spoken ranges back through the
 * engine's listener and reads the highlight span from the editor. Finally it stops the service
 * through its notification action, checking that the switch turns off and no stop receiver
 * remains.
 */
package com.b01t.textreader.settings;

import static com.b01t.textreader.TestSupport.running;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.service.AutoSpeakService;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.db.entity.CustomRule;
import com.b01t.textreader.roomdatabase.AppDatabase;

/** The reader's auto-speak switch speaks each finished word, highlights it, and stops from the notification or the switch. */
@RunWith(RobolectricTestRunner.class)
public class AutoSpeakTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    private static void type(EditText editor, String text) {
        // Inserting at the cursor and idling lets the editor's text watchers react, as real typing
        // would.
        editor.getText().insert(editor.getSelectionEnd(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wordsSpokenHighlightedAndStopped() throws Exception {
        AppDatabase.getInstance(app).getAppDao().insertRule(new CustomRule("world", "planet", 1L));
        AppDatabase.getInstance(app).getAppDao().insertRule(new CustomRule(":)", "smiley", 1L));
        AppPref.getInstance(app).setValue("NO_READ_NUMBER_RULE_IS_ON", true);
        // The engine gets ten times the stored values: 15 becomes rate 150 and 8 becomes pitch 80.
        AppPref.getInstance(app).setValue("SPEECH_RATE", 15);
        AppPref.getInstance(app).setValue("SPEECH_PITCH", 8);
        TextToSpeechActivity reader = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        CompoundButton autoSpeak = reader.findViewById(R.id.swAutoSpeak);
        running(TextToSpeakService.class);
        autoSpeak.performClick();
        ServiceController<AutoSpeakService> service = Robolectric.buildService(AutoSpeakService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Switching on stops the reading service, which the shadow records as the next stopped
        // service.
        assertEquals(TextToSpeakService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        running(AutoSpeakService.class);

        EditText editor = reader.findViewById(R.id.edtTextToSpeech);
        type(editor, "Hi");
        // The space ends "Hi", so it is the first word handed to the engine.
        type(editor, " ");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // mParams is read by reflection, and the same Bundle is checked again later, so a changed
        // rate must be written into it before the next word.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertArrayEquals(new int[]{150, 80}, new int[]{params.getInt("rate"), params.getInt("pitch")});
        // A rate changed between words applies to the next word: 20 gives 200.
        AppPref.getInstance(app).setValue("SPEECH_RATE", 20);
        // In world2 the numbers switch drops the 2, and the rule turns world into planet.
        type(editor, "world2 ");
        assertArrayEquals(new int[]{200, 80}, new int[]{params.getInt("rate"), params.getInt("pitch")});
        // only whole numbers go, and a rule's characters are taken as they are
        type(editor, "5x15 ");
        // Trace: 5x15 loses 5 and 15 and gives x; :) matches its rule as literal characters and
        // gives smiley.
        type(editor, ":) ");
        assertEquals(List.of("Hi", "planet", "x", "smiley"), engine.getSpokenTextList());

        // the engine reports the spoken ranges: the second word is marked in the editor
        engine.getUtteranceProgressListener().onRangeStart("UTTERANCE_ID", 0, 2, 0);
        // The second report covers 0 to 6 of the second utterance. The mark lands on editor
        // offsets 3 to 9, which hold the typed world2 after "Hi ".
        engine.getUtteranceProgressListener().onRangeStart("UTTERANCE_ID", 0, 6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Editable shown = editor.getText();
        ForegroundColorSpan[] marks = shown.getSpans(3, 9, ForegroundColorSpan.class);
        // Several spans may lie in that range; the test takes the last one found.
        ForegroundColorSpan word = marks[marks.length - 1];
        assertEquals(app.getColor(R.color.blue), word.getForegroundColor());
        assertArrayEquals(new int[]{3, 9}, new int[]{shown.getSpanStart(word), shown.getSpanEnd(word)});

        // the notification's stop action stops the service, which turns the switch off
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(112);
        // Both the content intent and the stop action's intent must be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isImmutable());
        // Sending the stop action and idling delivers the broadcast, and the service then stops
        // itself.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        running();
        service.destroy();
        // The switch is checked only after the service is destroyed and the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(autoSpeak.isChecked());
        // each word's start registered a stop receiver; none is left behind
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION")));

        // switching off stops a running service
        autoSpeak.performClick();
        // Switching on again starts the service; switching off while it runs stops it.
        running(AutoSpeakService.class);
        autoSpeak.performClick();
        assertEquals(AutoSpeakService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
