/*
 * Robolectric tests that drive the add-rule screen from start to finish. Testing a rule speaks a
 * sample through the reading service, and the match-case and regular-expression cards are stored
 * as preferences where only one can be on. Saving checks both words, then adds a row or updates
 * one through the DAO, and the reading service later applies the stored rules. Robolectric does
 * not run started services, so the tests build TextToSpeakService from the intent that was
 * started. spoken() then finishes the engine's initialisation before reading the last text handed
 * to it.
 */
package com.b01t.textreader.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.AddNewRuleActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.db.dao.AppDao;
import app.db.entity.CustomRule;

@RunWith(RobolectricTestRunner.class)
public class AddRuleTest {
    /**
     * Set again in setUp before each test, so each test gets its own app.
     */
    private Application app;
    /**
     * Read directly by the tests to check which rows the screens stored.
     */
    private AppDao dao;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // The DAO comes from the same database the screens write, so rows saved by
        // AddNewRuleActivity show up in getAllRules.
        dao = AppDatabase.getInstance(app).getAppDao();
    }

    @Test
    public void newRuleIsTestedStoredAndSpokenByTheReader() {
        // The reader is set up first with its own draft, so the test can show later that testing a
        // rule never writes the sample into it.
        ActivityController<TextToSpeechActivity> reader = Robolectric.buildActivity(TextToSpeechActivity.class).setup();
        TextView draft = reader.get().findViewById(R.id.edtTextToSpeech);
        draft.setText("My own draft.");
        // Opened without extras, the screen adds a new rule rather than editing one.
        AddNewRuleActivity screen = open(new Intent(app, AddNewRuleActivity.class));
        // The sample contains the original word, so the spoken result shows whether the rule was
        // applied.
        type(screen, "Dr", "Doctor", "Dr Who");
        click(screen, R.id.tvTestRule);
        // the screen starts the service and speaks the sample 200 ms later
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service is built from the intent the screen started. Advancing the clock by the
        // screen's 200 ms delay lets its posted speak call run before the engine is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Trace: the rule Dr to Doctor turns the sample "Dr Who" into "Doctor Who".
        assertEquals("Doctor Who", spoken());
        // the engine plays the sample to its end: it is not stopped, and the reader keeps its text, also back in front
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        TestSupport.running(TextToSpeakService.class);
        // Pausing and resuming the reader brings it back to the front, and its resume must leave
        // the draft untouched.
        reader.pause().resume();
        assertEquals("My own draft.", draft.getText().toString());

        AppPref pref = AppPref.getInstance(app);
        // The click goes through the helper, so the looper pass runs and the card's handler writes
        // the preference.
        click(screen, R.id.ncvMatchCase);
        assertTrue(pref.getValue("IS_MATCH_CASE_IS_CHECKED", false));
        // opened again, a card shows its stored state
        assertEquals(shade(screen, R.id.ncvMatchCase), shade(open(new Intent(app, AddNewRuleActivity.class)), R.id.ncvMatchCase));
        // Only one of the two cards can be on: turning on regular expression also clears match
        // case, as the assertions below check.
        click(screen, R.id.ncvRegularExpression);
        assertTrue(pref.getValue("IS_REGULAR_EXPRESSION_IS_CHECKED", false));
        assertFalse(pref.getValue("IS_MATCH_CASE_IS_CHECKED", true));
        // A newly opened screen reads the same preferences, so it must draw the card with the same
        // background colour.
        assertEquals(shade(screen, R.id.ncvRegularExpression), shade(open(new Intent(app, AddNewRuleActivity.class)), R.id.ncvRegularExpression));

        // Both words are valid and no rule exists yet for Dr, so saving finishes the screen and
        // stores exactly one row.
        click(screen, R.id.ncvAddNewRule);
        assertTrue(screen.isFinishing());
        List<CustomRule> rules = dao.getAllRules();
        assertEquals(1, rules.size());
        assertEquals("Doctor", rules.get(0).replacementWord);

        // the reader starts the service with its text: the stored rule is applied
        service.destroy();
        // A second service is started the way the reader starts it, with text in
        // EXTRA_PROCESS_TEXT, and it loads the stored rule: "Dr No" becomes "Doctor No".
        Robolectric.buildService(TextToSpeakService.class, new Intent(app, TextToSpeakService.class)
                .putExtra("EXTRA_PROCESS_TEXT", "Dr No")).create().startCommand(0, 1);
        assertEquals("Doctor No", spoken());
    }

    @Test
    public void saveRefusesMissingSameAndTakenWordsAndUpdatesAnEditedRule() {
        // A stored rule for Dr makes the later attempt with the same original word a duplicate.
        dao.insertRule(new CustomRule("Dr", "Doctor", 1L));
        AddNewRuleActivity screen = open(new Intent(app, AddNewRuleActivity.class));
        // The checks run in order: an empty original word is flagged first, before the replacement
        // is looked at.
        click(screen, R.id.ncvAddNewRule);
        assertEquals(app.getString(R.string.enter_word), text(screen, R.id.edtOriginalWord).getError());
        // A replacement equal to the original is refused, with the error on the replacement field.
        type(screen, "St", "St", "");
        click(screen, R.id.ncvAddNewRule);
        assertEquals(app.getString(R.string.replacement_word_cant_same_as_original_word), text(screen, R.id.edtReplacementWord).getError());
        // A different replacement does not help: Dr is already taken, so a toast shows and the
        // screen stays open.
        type(screen, "Dr", "Drive", "");
        click(screen, R.id.ncvAddNewRule);
        assertEquals(app.getString(R.string.For_this_word_rule_is_all_ready_added), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        CustomRule rule = dao.getAllRules().get(0);
        // Passing the rule's id together with both words opens the screen in edit mode, with the
        // fields filled from the extras.
        screen = open(new Intent(app, AddNewRuleActivity.class).putExtra("ID_FOR_PASS_IN_INTENT", rule.ruleId)
                .putExtra("ORIGINAL_WORD_INTENT_PARAMETER", "Dr").putExtra("REPLACEMENT_WORD_INTENT_PARAMETER", "Doctor"));
        assertEquals("Doctor", text(screen, R.id.edtReplacementWord).getText().toString());
        text(screen, R.id.edtReplacementWord).setText("Dear");
        // Saving an edit of the rule's own word is not treated as a duplicate.
        click(screen, R.id.ncvAddNewRule);
        assertTrue(screen.isFinishing());
        // The edit updates the row in place: there is still one row, it keeps its id, and only the
        // replacement changes.
        List<CustomRule> rules = dao.getAllRules();
        assertEquals(1, rules.size());
        assertEquals(rule.ruleId, rules.get(0).ruleId);
        assertEquals("Dear", rules.get(0).replacementWord);
    }

    @Test
    public void testWhileTheServiceSpeaksAsksToStopItFirst() {
        AddNewRuleActivity screen = open(new Intent(app, AddNewRuleActivity.class));
        type(screen, "Dr", "Doctor", "Dr Who");
        // the reader marks playing and starts the service; the engine starts the utterance
        AppPref.getInstance(app).setValue("IS_TTS_IS_PAUSE", true);
        // The stored preference and a service started with text put the app in the state the
        // reader leaves while it is speaking.
        Robolectric.buildService(TextToSpeakService.class, new Intent(app, TextToSpeakService.class)
                .putExtra("EXTRA_PROCESS_TEXT", "Long text")).create().startCommand(0, 1);
        // Finishing initialisation makes the service hand its text to the engine.
        spoken();
        TextToSpeech reading = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting onStart marks the utterance as begun, so the service counts as speaking.
        shadowOf(reading).getUtteranceProgressListener().onStart("UTTERANCE_ID");
        TestSupport.running(TextToSpeakService.class);

        // not idled: the engine would finish the utterance
        screen.findViewById(R.id.tvTestRule).performClick();
        // While the service speaks, the click creates no new engine and asks through a dialog
        // instead.
        assertEquals(reading, ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow).performClick();
        // Allowing shuts down the reading engine, and a new engine then speaks the sample with the
        // rule applied.
        assertTrue(shadowOf(reading).isShutdown());
        assertEquals("Doctor Who", spoken());
    }

    private AddNewRuleActivity open(Intent intent) {
        // Runs the full create, start and resume cycle, so the views and the stored card states
        // are in place before the test touches them.
        return Robolectric.buildActivity(AddNewRuleActivity.class, intent).setup().get();
    }

    private static TextView text(AddNewRuleActivity screen, int id) {
        return screen.findViewById(id);
    }

    private static int shade(AddNewRuleActivity screen, int card) {
        // Reads the colour of the card's GradientDrawable background; two screens showing the same
        // stored state give equal values.
        return ((GradientDrawable) screen.findViewById(card).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Sets all three fields directly; the sample is empty when no rule test follows.
     */
    private static void type(AddNewRuleActivity screen, String original, String replacement, String sample) {
        text(screen, R.id.edtOriginalWord).setText(original);
        text(screen, R.id.edtReplacementWord).setText(replacement);
        text(screen, R.id.edtTestRule).setText(sample);
    }

    // ButterKnife drops a click that comes before the main looper's next pass
    private static void click(AddNewRuleActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted, such as preference writes and finishing the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // plays the engine: initialisation ends, then the last text handed to it
    private static String spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS lets the code that waits for initialisation go ahead and speak.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }
}
