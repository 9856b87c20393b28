/*
 * Robolectric tests for the rules list. The three no-read switches store preferences, and rules
 * added through the add screen appear newest first. The reading service applies both the switches
 * and the rules, and the rows support editing, long-press selection, back, and deleting all after
 * a confirmation. Rules are added by following the intent the list starts, saving on a built add
 * screen, then handing a result back so the list reloads. The list loads in an AsyncTask, so setUp
 * runs its background part at once and idle() delivers the results on the main looper.
 */
package com.b01t.textreader.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.AddNewRuleActivity;
import com.b01t.textreader.activities.TextToSpeechRulesActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import app.db.entity.CustomRule;

@RunWith(RobolectricTestRunner.class)
public class RulesListTest {
    private Application app;
    /**
     * Set in each test and read by the helpers, so every helper works on the list screen the test
     * built last.
     */
    private TextToSpeechRulesActivity screen;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // the list loads in an AsyncTask: run its background part at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void switchesRulesListSelectionAndDelete() {
        // opened by voice settings' Add rule
        screen = Robolectric.buildActivity(TextToSpeechRulesActivity.class,
                new Intent(app, TextToSpeechRulesActivity.class)).setup().get();
        // Idling delivers the first load, which is empty, so the empty view shows the no-rules
        // message.
        idle();
        View empty = screen.findViewById(R.id.llEmptyViewMain);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_rules_found), ((TextView) screen.findViewById(R.id.tvEmptyMessage)).getText().toString());

        // Each switch starts off, so one click turns its preference on.
        screen.findViewById(R.id.swNoReadWebLinks).performClick();
        screen.findViewById(R.id.swNoReadPunctuations).performClick();
        screen.findViewById(R.id.swNoReadNumbers).performClick();
        AppPref pref = AppPref.getInstance(app);
        assertTrue(pref.getValue("NO_READ_WEB_LINKS_RULE_IS_ON", false));
        assertTrue(pref.getValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", false));
        assertTrue(pref.getValue("NO_READ_NUMBER_RULE_IS_ON", false));

        // Each addition reloads the list, and rows come back newest first: St is row 0 and Dr is
        // row 1.
        addRule("Dr", "Doctor");
        addRule("St", "Street");
        assertEquals(View.GONE, empty.getVisibility());
        // The row text is built with a trailing space, and the expected strings keep it.
        assertEquals("Replace \"St\" to \"Street\" ", row(0));
        assertEquals("Replace \"Dr\" to \"Doctor\" ", row(1));

        // the reader's service speaks with the switches and the rules applied
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class, new Intent(app, TextToSpeakService.class)
                .putExtra("EXTRA_PROCESS_TEXT", "Dr No, 7 St. see https://a.example/x")).create().startCommand(0, 1);
        // The expected text shows every effect: Dr and St replaced, the comma, the period and the
        // link gone, and 7 dropped, which leaves two spaces between No and Street.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Doctor No  Street see", tts.getLastSpokenText());
        // The service is destroyed so it does not run on during the list steps that follow.
        service.destroy();

        // the edit card opens the add screen with the rule
        holder(1).itemView.findViewById(R.id.ncvEditRule).performClick();
        // getAllRules returns Dr first, while the list shows it second, so the list order is the
        // reverse of the DAO order.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewRuleActivity.class.getName(), edit.getComponent().getClassName());
        List<CustomRule> rules = AppDatabase.getInstance(app).getAppDao().getAllRules();
        assertEquals(rules.get(0).ruleId, edit.getIntExtra("ID_FOR_PASS_IN_INTENT", -1));
        assertEquals("Dr", edit.getStringExtra("ORIGINAL_WORD_INTENT_PARAMETER"));
        assertEquals("Doctor", edit.getStringExtra("REPLACEMENT_WORD_INTENT_PARAMETER"));

        // long press starts selection, taps toggle, back leaves selection
        View delete = screen.findViewById(R.id.ncvDeleteSelection);
        // A long press starts selection mode and shows the delete card; later taps toggle a row's
        // check icon instead of opening the rule.
        holder(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        holder(1).itemView.performClick();
        assertTrue(checked(1));
        holder(1).itemView.performClick();
        assertFalse(checked(1));
        // Back during selection only leaves selection mode: the screen stays open and the checks
        // are cleared.
        screen.findViewById(R.id.ivBackFromTextToSpeechRules).performClick();
        idle();
        assertEquals(View.GONE, delete.getVisibility());
        assertFalse(screen.isFinishing());
        assertFalse(checked(0));

        // select all, delete, confirm
        holder(1).itemView.performLongClick();
        // Select all checks every row, and the confirmed delete empties the table and brings back
        // the empty view.
        screen.findViewById(R.id.ncvSelectionAllIcon).performClick();
        idle(); // ButterKnife drops a click that comes before the main looper's next pass
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow).performClick();
        idle();
        assertTrue(AppDatabase.getInstance(app).getAppDao().getAllRules().isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void addAndBackBeforeTheListHasLoaded() {
        // Add and back are checked while the first load is still pending, so neither may depend on
        // the list data.
        TestSupport.queueTasks(); // the first load has not finished yet
        screen = Robolectric.buildActivity(TextToSpeechRulesActivity.class).setup().get();
        screen.findViewById(R.id.tvAddNewRule).performClick();
        assertEquals(AddNewRuleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Follows the intent the list starts, saves on a built add screen, and hands result code 0
     * back to the list. Code 0 is RESULT_CANCELED, yet the list reloads and idle() delivers the
     * new rows.
     */
    private void addRule(String original, String replacement) {
        screen.findViewById(R.id.tvAddNewRule).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddNewRuleActivity.class.getName(), add.getComponent().getClassName());
        AddNewRuleActivity addScreen = Robolectric.buildActivity(AddNewRuleActivity.class, add).setup().get();
        ((TextView) addScreen.findViewById(R.id.edtOriginalWord)).setText(original);
        ((TextView) addScreen.findViewById(R.id.edtReplacementWord)).setText(replacement);
        addScreen.findViewById(R.id.ncvAddNewRule).performClick();
        assertTrue(addScreen.isFinishing());
        shadowOf(screen).receiveResult(add, 0, null);
        idle();
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Returns null when no holder is laid out for that position; the tests only ask for
        // positions 0 and 1.
        return ((RecyclerView) screen.findViewById(R.id.rvRules)).findViewHolderForAdapterPosition(position);
    }

    private boolean checked(int position) {
        ImageView icon = holder(position).itemView.findViewById(R.id.ivFileIcon);
        // A row counts as checked when its icon drawable was created from ic_check.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_check;
    }

    private String row(int position) {
        return ((TextView) holder(position).itemView.findViewById(R.id.tvReplaceInfoText)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
