/*
 * Lets the user create or edit a word replacement rule, try it out through the text-to-speech
 * service, and set two shared flags for how rules match. onCreate runs init, which reads the
 * intent extras to choose between editing and adding, then paints the match case and regular
 * expression toggles from their stored preference values. Clicks arrive through onViewClicked and
 * fan out to saving, testing, going back or toggling a flag. Saving writes through the app
 * database DAO and closes the screen. Testing either starts the speech service and speaks after a
 * short delay, or hands the text to the already running service.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import java.util.Objects;

import soup.neumorphism.NeumorphCardView;

import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.AppUtils;
import callbacks.CompletionCallback;
import app.db.entity.CustomRule;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Acts as its own CompletionCallback, so the completion signal from BaseActivity reloads the
 * banner ad through onComplete.
 */
public class AddNewRuleActivity extends BaseActivity implements CompletionCallback {
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.ncvRegularExpression)
    NeumorphCardView ncvRegularExpression;
    @BindView(R.id.ivIsRegularExpression)
    AppCompatImageView ivIsRegularExpression;
    @BindView(R.id.ncvMatchCase)
    NeumorphCardView ncvMatchCase;
    @BindView(R.id.ivMatchCase)
    AppCompatImageView ivMatchCase;

    @BindView(R.id.edtOriginalWord)
    AppCompatEditText edtOriginalWord;
    @BindView(R.id.edtReplacementWord)
    AppCompatEditText edtReplaceWord;
    @BindView(R.id.edtTestRule)
    AppCompatEditText edtTestRule;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    /**
     * Becomes true only when the intent carries a rule id other than -1; saveRule then updates
     * that id instead of inserting a new rule.
     */
    private Boolean isEditing = false;
    /**
     * Holds the id from the intent, or -1 when none was passed; it is used only when isEditing is
     * true.
     */
    private int ruleId;

    // Negative button of the force-stop dialog does nothing.
    private static void ignoreClick(View view) {

    }

    /**
     * Runs once from onCreate after super.onCreate. A toggle is restyled only when its stored flag
     * is true, so the layout's default look stands for false.
     */
    public void init() {
        loadAds();
        readIntentExtras();
        setWindowFullScreen(tbMain);
        if (AppPref.getInstance(this).getValue("IS_MATCH_CASE_IS_CHECKED", false)) {
            setCheckedStyle(ivMatchCase, ncvMatchCase);
        }
        if (AppPref.getInstance(this).getValue("IS_REGULAR_EXPRESSION_IS_CHECKED", false)) {
            setCheckedStyle(ivIsRegularExpression, ncvRegularExpression);
        }
    }

    /**
     * Single entry point for all five clickable views; an id not listed in the switch has no
     * effect.
     */
    @OnClick({R.id.tvTestRule, R.id.ncvAddNewRule, R.id.ncvBackFromAddNewRule, R.id.ncvRegularExpression, R.id.ncvMatchCase})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvTestRule:
                testRule();
                break;
            case R.id.ncvAddNewRule:
                saveRule();
                break;
            case R.id.ncvBackFromAddNewRule:
                onBackPressed();
                break;
            case R.id.ncvRegularExpression:
                toggleRegularExpression();
                break;
            case R.id.ncvMatchCase:
                toggleMatchCase();
                break;
        }
    }

    /**
     * Saves only when both fields are non-empty and differ; an empty field gets its error from its
     * getter and nothing is written. Example: original "colour" and replacement "color" with no
     * rule id inserts a new rule if none exists for "colour"; editing rule 7 rewrites row 7 with
     * the new words and a fresh timestamp.
     */
    private void saveRule() {
        if (!getOriginalWord().equals("") &&
                !getReplacementWord().equals("")) {
            // The comparison is exact and case sensitive, so "Word" and "word" pass this check.
            if (getOriginalWord().equals(getReplacementWord())) {
                edtReplaceWord.setError(getString(R.string.replacement_word_cant_same_as_original_word));
                return;
            }
            if (isEditing) {
                // Setting the rule id on a new entity makes the DAO update target the existing
                // row; the timestamp is refreshed on each edit.
                CustomRule customRule = new CustomRule(getOriginalWord(), getReplacementWord(), System.currentTimeMillis());
                customRule.ruleId = ruleId;
                AppDatabase.getInstance(this).getAppDao().updateRule(customRule);
                finish();
            } else {

                // A result of 0 from the lookup is taken to mean no rule exists for this original
                // word. This blocks duplicate originals on insert only; edits are not checked.
                if (AppDatabase.getInstance(this).getAppDao().getRuleIdByOriginalWord(getOriginalWord()) == 0) {
                    AppDatabase.getInstance(this).getAppDao().insertRule(new CustomRule(getOriginalWord(), getReplacementWord(), System.currentTimeMillis()));
                    finish();
                } else {
                    showShortToast(getString(R.string.For_this_word_rule_is_all_ready_added), true);
                }
            }
        }
    }

    /**
     * Reads the rule id and both words. A missing id defaults to -1, which keeps the screen in add
     * mode. Any exception is printed and leaves the defaults in place.
     */
    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                ruleId = getIntent().getIntExtra("ID_FOR_PASS_IN_INTENT", -1);
                String originalWord = getIntent().getStringExtra("ORIGINAL_WORD_INTENT_PARAMETER");
                String replacementWord = getIntent().getStringExtra("REPLACEMENT_WORD_INTENT_PARAMETER");
                if (ruleId != -1) {
                    isEditing = true;
                }
                edtOriginalWord.setText(originalWord);
                edtReplaceWord.setText(replacementWord);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * If the speech service is not running, it is started and the test is scheduled. Otherwise
     * blank test text is ignored, and if the service is already speaking, the user must confirm a
     * force stop before the test is spoken.
     */
    private void testRule() {
        if (!AppUtils.isServiceRunning(this, TextToSpeakService.class)) {
            startServiceAndTest();

        } else {
            String textForSpeak = AppUtils.getTextOrEmpty(edtTestRule);
            if (textForSpeak.trim().equals("")) {
                return;
            }
            // Relies on TextToSpeakService.instance being set whenever isServiceRunning reports
            // true.
            if (TextToSpeakService.instance.isSpeaking) {

                // The positive action stops the current speech before testing; the negative action
                // does nothing.
                AppDialogs.showForceStopServiceDialog(AddNewRuleActivity.this,
                        view -> speakTestRuleWithCallback(textForSpeak, view), AddNewRuleActivity::ignoreClick);
            } else {
                speakTestText(textForSpeak);
            }
        }
    }

    /**
     * Returns the untrimmed text, so text of only spaces passes. For null or empty text it flags
     * the field with an error and returns "". Each call can set the error again.
     */
    private String getOriginalWord() {
        if (edtOriginalWord.getText() == null || edtOriginalWord.getText().toString().length() == 0) {
            edtOriginalWord.setError(getString(R.string.enter_word));

            return "";
        } else {

            return edtOriginalWord.getText().toString();
        }
    }

    /**
     * Follows the same rule as getOriginalWord, for the replacement field.
     */
    private String getReplacementWord() {
        if (edtReplaceWord.getText() == null || edtReplaceWord.getText().toString().length() == 0) {
            edtReplaceWord.setError(getString(R.string.enter_word));
            return "";
        } else {
            return edtReplaceWord.getText().toString();
        }
    }

    /**
     * Shuts down the current speech first so the test does not overlap it, then speaks through the
     * same service instance.
     */
    private void speakTestRuleWithCallback(String textForSpeak, View view) {
        TextToSpeakService.shutdownTts();
        TextToSpeakService.instance.speakTestReplacement(getOriginalWord(), getReplacementWord(), textForSpeak);
    }

    private void speakTestText(String textForSpeak) {
        TextToSpeakService.instance.speakTestReplacement(getOriginalWord(), getReplacementWord(), textForSpeak);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads the banner on the completion signal, unless the activity is already finishing.
     */
    @Override
    public void onComplete() {
        if (isFinishing()) {
            return;
        }
        loadAds();
    }

    private void loadAds() {
        AdHelper.showBannerAd(this, rlAds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    // Match case and regular expression exclude each other.
    private void toggleMatchCase() {
        // Turning this flag off leaves the other flag untouched; turning it on also clears and
        // unstyles the regular expression flag. Example: with regex on, tapping match case stores
        // match case true and regex false.
        if (AppPref.getInstance(this).getValue("IS_MATCH_CASE_IS_CHECKED", false)) {
            setUncheckedStyle(ivMatchCase, ncvMatchCase);
            AppPref.getInstance(this).setValue("IS_MATCH_CASE_IS_CHECKED", false);
        } else {
            setCheckedStyle(ivMatchCase, ncvMatchCase);
            AppPref.getInstance(this).setValue("IS_MATCH_CASE_IS_CHECKED", true);
            setUncheckedStyle(ivIsRegularExpression, ncvRegularExpression);
            AppPref.getInstance(this).setValue("IS_REGULAR_EXPRESSION_IS_CHECKED", false);
        }
    }

    private void toggleRegularExpression() {
        // Mirror of toggleMatchCase: switching regex on stores match case false and greys out its
        // icon.
        if (AppPref.getInstance(this).getValue("IS_REGULAR_EXPRESSION_IS_CHECKED", false)) {
            setUncheckedStyle(ivIsRegularExpression, ncvRegularExpression);
            AppPref.getInstance(this).setValue("IS_REGULAR_EXPRESSION_IS_CHECKED", false);
        } else {
            setCheckedStyle(ivIsRegularExpression, ncvRegularExpression);
            AppPref.getInstance(this).setValue("IS_REGULAR_EXPRESSION_IS_CHECKED", true);
            setUncheckedStyle(ivMatchCase, ncvMatchCase);
            AppPref.getInstance(this).setValue("IS_MATCH_CASE_IS_CHECKED", false);
        }
    }

    /**
     * Loads the check icon and mutates it so the tint does not spread to other users of the same
     * drawable resource. It then tints the icon blue and sets the card's shape type to 1;
     * setUncheckedStyle is the gray counterpart with shape type 0.
     */
    private void setCheckedStyle(AppCompatImageView imageView, NeumorphCardView cardView) {
        Drawable unwrappedDrawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.ic_check));
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable.mutate());
        Drawable unwrapDrawable = DrawableCompat.unwrap(wrappedDrawable);
        Drawable mutateDrawable = unwrapDrawable.mutate();
        DrawableCompat.setTint(mutateDrawable, getResources().getColor(R.color.blue));
        imageView.setImageDrawable(mutateDrawable);
        cardView.setBackgroundColor(getResources().getColor(R.color.colorLightAndDark));
        cardView.setShapeType(1);
    }

    private void setUncheckedStyle(AppCompatImageView imageView, NeumorphCardView cardView) {
        Drawable unwrappedDrawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.ic_check));
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable.mutate());
        Drawable unwrapDrawable = DrawableCompat.unwrap(wrappedDrawable);
        Drawable mutateDrawable = unwrapDrawable.mutate();
        DrawableCompat.setTint(mutateDrawable, getResources().getColor(R.color.gray));
        imageView.setImageDrawable(mutateDrawable);
        cardView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkCustom));
        cardView.setShapeType(0);
    }


    public void setService(TextToSpeakService service) {
        this.speechService = service;
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_add_new_rule;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    public TextToSpeakService speechService;

    /**
     * Uses startForegroundService on Android O and later, where starting a background service is
     * restricted, and startService on older versions. The service is started even when the test
     * text is blank, but nothing is spoken then.
     */
    public void startServiceAndTest() {
        Intent intent = new Intent(this, TextToSpeakService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        String textForSpeak = AppUtils.getTextOrEmpty(edtTestRule);
        if (textForSpeak.trim().equals("")) {
            return;
        }
        // Give the freshly started service time to come up before speaking.
        new Handler(Looper.getMainLooper()).postDelayed(() -> speakTestText(textForSpeak), 200);
    }
}
