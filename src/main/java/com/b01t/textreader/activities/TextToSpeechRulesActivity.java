package com.b01t.textreader.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;
import com.common.module.view.CustomRecyclerView;

import java.util.List;

import app.listener.AdsListener;
import callbacks.CompletionCallback;

import soup.neumorphism.NeumorphCardView;

import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;

import app.ui.CustomRulesAdapter;
import app.db.entity.CustomRule;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * show a list of custom rules and three switches (no read web links, no read punctuations, and no read numbers) for read the text
 * each item in this list can be touched, it changes to accent color for delete selected items (selection mode).
 * in selection mode,
 * 1- show selection all icon for select all items.
 * 2- show delete selected items item.
 */
public class TextToSpeechRulesActivity extends BaseActivity implements CompletionCallback, AdsListener {

    @BindView(R.id.rvRules)
    CustomRecyclerView rvRules;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.svRulesNestedScroll)
    ScrollView svRulesNestedScroll;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.ncvSwNoReadWebLinks)
    NeumorphCardView ncvSwNoReadWebLinks;
    @BindView(R.id.swNoReadWebLinks)
    SwitchCompat swNoReadWebLinks;
    @BindView(R.id.swNoReadPunctuations)
    SwitchCompat swNoReadPunctuations;
    @BindView(R.id.swNoReadNumbers)
    SwitchCompat swNoReadNumbers;
    @BindView(R.id.ncvDeleteSelection)
    NeumorphCardView ncvDeleteSelection;
    @BindView(R.id.ncvSelectionAllIcon)
    NeumorphCardView ncvSelectionAllIcon;
    @BindView(R.id.ivSelectionAllIcon)
    AppCompatImageView ivSelectionAllIcon;
    private int selectedCount = 0;
    private AsyncTask loadTask;

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onAddRuleResult(result)); //- reload rules on return from add/edit rule screen
    private CustomRulesAdapter adapter;

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_text_to_speech_rules;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves selection mode. The screen closes on a later press.
        if (adapter != null && adapter.editMode) clearSelection();
        else {
            cancelLoadTask();
            super.onBackPressed();
            AdHelper.showInterstitialAd(this);
        }
    }

    @Override
    public void onComplete() {
        // Skips loading ads once the screen is closing.
        if (isFinishing()) return;
        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * init layout and rules items
     */
    public void init() {
        loadAds();
        setWindowFullScreen(tbMain);
        // Each switch gets its listener before its stored value is applied, so restoring a saved
        // true writes the same value back.
        bindNoReadWebLinksSwitch();
        bindNoReadPunctuationsSwitch();
        bindNoReadNumbersSwitch();
        loadRules();
    }

    @Override
    public void bindNormalStyle(CustomRulesAdapter.RuleViewHolder holder) {
        holder.fileIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_edit_rule));
        // Normal and selected styles swap the shape types of the two cards: ruleCard 1 and
        // editCard 0 here, reversed in bindSelectedStyle.
        holder.ruleCard.setBackgroundColor(getResources().getColor(R.color.colorLightAndDark));
        holder.ruleCard.setShadowColorDark(getResources().getColor(R.color.colorShadowEditTextDark));
        holder.ruleCard.setShadowColorLight(getResources().getColor(R.color.colorShadowEditTextLight));
        holder.ruleCard.setShapeType(1);
        holder.editCard.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkCustom));
        holder.editCard.setShadowColorDark(getResources().getColor(R.color.colorShadowDark));
        holder.editCard.setShadowColorLight(getResources().getColor(R.color.colorShadowLight));
        holder.editCard.setShapeType(0);
    }

    @Override
    public void bindSelectedStyle(CustomRulesAdapter.RuleViewHolder holder) {
        holder.fileIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
        holder.ruleCard.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkCustom));
        holder.ruleCard.setShadowColorDark(getResources().getColor(R.color.colorShadowDark));
        holder.ruleCard.setShadowColorLight(getResources().getColor(R.color.colorShadowLight));
        holder.ruleCard.setShapeType(0);
        holder.editCard.setBackgroundColor(getResources().getColor(R.color.colorPrimaryCustom));
        holder.editCard.setShadowColorDark(getResources().getColor(R.color.colorPrimaryCustom));
        holder.editCard.setShadowColorLight(getResources().getColor(R.color.colorPrimaryCustom));
        holder.editCard.setShapeType(1);
    }

    @Override
    public void onItemLongClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder) {
        if (adapter.editMode) {
            if (rule.isSelected()) {
                rule.setSelected(false);
                deselectItem(holder);
            } else {
                rule.setSelected(true);
                selectItem(holder);
            }
        } else {
            // selectedCount is 0 here because clearSelection resets it on every exit from
            // selection mode, so this press starts the count at 1.
            adapter.editMode = true;

            selectItem(holder);

            rule.setSelected(true);
            ncvDeleteSelection.setVisibility(View.VISIBLE);
            ncvSelectionAllIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder) {
        // Outside selection mode a plain click does nothing; editing goes through the edit card.
        if (adapter.editMode) {
            if (rule.isSelected()) {
                rule.setSelected(false);
                deselectItem(holder);
            } else {
                rule.setSelected(true);
                selectItem(holder);
            }
        }
    }

    @Override
    public void onItemEditClick(CustomRule rule, CustomRulesAdapter.RuleViewHolder holder) {
        final Intent intent = new Intent(this, AddNewRuleActivity.class);
        // Unlike openAddRule, this launch carries the rule's id and both words. The plain-string
        // keys must match the ones AddNewRuleActivity reads.
        intent.putExtra("ID_FOR_PASS_IN_INTENT", rule.ruleId);
        intent.putExtra("ORIGINAL_WORD_INTENT_PARAMETER", rule.originalWord);
        intent.putExtra("REPLACEMENT_WORD_INTENT_PARAMETER", rule.replacementWord);
        resultLauncher.launch(intent);
    }

    @OnClick({R.id.ivBackFromTextToSpeechRules, R.id.ncvDeleteSelection, R.id.ncvSelectionAllIcon, R.id.tvAddNewRule})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBackFromTextToSpeechRules:
                onBackPressed();
                break;
            case R.id.tvAddNewRule:
                openAddRule();
                break;
            case R.id.ncvDeleteSelection:
                confirmDeleteSelection();
                break;
            case R.id.ncvSelectionAllIcon:
                toggleSelectAll();
                break;
            default:
                break;
        }
    }

    /**
     * open activity for add new rule
     */
    private void openAddRule() {
        // Leaves selection mode first, so the screen is back in normal mode when the add screen
        // returns. Before the first load there is no list and no selection.
        if (adapter != null) clearSelection();

        final Intent intent = new Intent(this, AddNewRuleActivity.class);
        resultLauncher.launch(intent);
    }

    /**
     * confirm delete selected items with dialog
     */
    private void confirmDeleteSelection() {
        // Confirming runs deleteSelectedRules; cancelling runs a no-op.
        AppDialogs.showDeleteConfirmationDialog(TextToSpeechRulesActivity.this, this::deleteSelectedRules, TextToSpeechRulesActivity::ignoreClick);
    }

    /**
     * delete selected items and reload list
     *
     * @param v View
     */
    private void deleteSelectedRules(View v) {
        // Deletes each flagged rule one DAO call at a time on the calling thread. Deleted rows
        // stay in adapter.rules until the reload below replaces the list.
        for (int i = 0; i < adapter.rules.size(); i++) {
            CustomRule current = adapter.rules.get(i);
            if (current.isSelected())
                AppDatabase.getInstance(this).getAppDao().deleteRule(current);
        }
        clearSelection();
        loadTask = new LoadRulesTask().execute();
    }

    /**
     * bind listener to no read numbers switch
     */
    private void bindNoReadNumbersSwitch() {
        swNoReadNumbers.setOnCheckedChangeListener((buttonView, isChecked) -> onNoReadNumbersChanged(buttonView, isChecked));
        // The stored value defaults to false when nothing has been saved.
        swNoReadNumbers.setChecked(AppPref.getInstance(this).getValue("NO_READ_NUMBER_RULE_IS_ON", false));
    }

    /**
     * on change no read numbers switch value
     *
     * @param buttonView CompoundButton
     * @param isChecked  boolean
     */
    private void onNoReadNumbersChanged(CompoundButton buttonView, boolean isChecked) {
        AppPref.getInstance(this).setValue("NO_READ_NUMBER_RULE_IS_ON", isChecked);
    }

    /**
     * bind listener to no read punctuations switch
     */
    private void bindNoReadPunctuationsSwitch() {
        swNoReadPunctuations.setOnCheckedChangeListener((buttonView, isChecked) -> onNoReadPunctuationsChanged(buttonView, isChecked));
        swNoReadPunctuations.setChecked(AppPref.getInstance(this).getValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", false));
    }

    /**
     * on change no read punctuations switch value
     *
     * @param buttonView CompoundButton
     * @param isChecked  boolean
     */
    private void onNoReadPunctuationsChanged(CompoundButton buttonView, boolean isChecked) {
        AppPref.getInstance(this).setValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", isChecked);
    }

    /**
     * bind listener to no read web links switch
     */
    private void bindNoReadWebLinksSwitch() {
        swNoReadWebLinks.setOnCheckedChangeListener((buttonView, isChecked) -> onNoReadWebLinksChanged(buttonView, isChecked));
        swNoReadWebLinks.setChecked(AppPref.getInstance(this).getValue("NO_READ_WEB_LINKS_RULE_IS_ON", false));
    }

    /**
     * on change no read web links switch value
     *
     * @param buttonView CompoundButton
     * @param isChecked  boolean
     */
    private void onNoReadWebLinksChanged(CompoundButton buttonView, boolean isChecked) {
        AppPref.getInstance(this).setValue("NO_READ_WEB_LINKS_RULE_IS_ON", isChecked);
    }

    /**
     * on add new rule return result and reload list
     *
     * @param result ActivityResult
     */
    private void onAddRuleResult(ActivityResult result) {
        // Reloads whatever the result code is, so backing out of the add screen also triggers a
        // reload.
        loadTask = new LoadRulesTask().execute();
    }

    /**
     * load rules from db
     */
    private void loadRules() {
        // The empty view is set before the first load, so an empty table shows the "no rules"
        // view.
        setupEmptyView();

        loadTask = new LoadRulesTask().execute();
    }

    /**
     * load ads and show them in the ads container
     */
    private void loadAds() {
        AdHelper.loadInterstitialAd(this);
        AdHelper.showBannerAd(this, rlAds);
    }

    /**
     * Non-static inner task that reaches the activity's fields. cancelLoadTask stops it when the
     * screen is left by back.
     */
    class LoadRulesTask extends AsyncTask<Void, Void, List<CustomRule>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CustomRule> doInBackground(Void... voids) {
            return AppDatabase.getInstance(TextToSpeechRulesActivity.this).getAppDao().getAllRules(); //- get list rules from database
        }

        @Override
        protected void onPostExecute(List<CustomRule> rules) {
            // adapter is null only on the first completion. Later completions swap the list into
            // the existing adapter.
            if (adapter != null) {
                adapter.setRules(rules); //- reload items
                super.onPostExecute(rules);
            } else {
                adapter = new CustomRulesAdapter(TextToSpeechRulesActivity.this, AppDatabase.getInstance(TextToSpeechRulesActivity.this).getAppDao().getAllRules(), TextToSpeechRulesActivity.this);
                rvRules.setAdapter(adapter);

                // The jump to the top happens only when the adapter is first created, not on
                // reloads.
                svRulesNestedScroll.scrollTo(0, 0); //- scrolling to top of list items
            }
        }
    }

    /**
     * Unflags every rule, zeroes the count, leaves selection mode, hides both buttons and redraws
     * all rows in normal style.
     */
    private void clearSelection() {
        for (int i = 0; i < adapter.rules.size(); i++)
            adapter.rules.get(i).setSelected(false);

        selectedCount = 0;
        adapter.editMode = false;

        ncvDeleteSelection.setVisibility(View.GONE); //- hide delete icon
        ncvSelectionAllIcon.setVisibility(View.GONE); //- hide select all icon

        adapter.notifyDataSetChanged();
    }

    private void toggleSelectAll() {
        // Example: with 5 rules and 2 selected, 3 more get flagged and selectedCount reaches 5.
        // The next press clears everything.
        if (selectedCount == adapter.rules.size()) //- if all list items is selected, clear selection mode and unselect list items
            clearSelection();
        else {
            for (int i = 0; i < adapter.rules.size(); i++) {
                // Only unflagged rules add to selectedCount, so the count ends equal to the list
                // size with no double counting.
                if (!adapter.rules.get(i).isSelected()) { //- select all list items that unselected
                    adapter.rules.get(i).setSelected(true);
                    selectedCount++; //- increase selected list items
                }
            }

            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()), ContextCompat.getColor(this, R.color.blue)); //- showed selected icon
        }

        // Full redraw so every row rebinds with its new selected or normal style.
        adapter.notifyDataSetChanged();
    }

    private void setupEmptyView() {
        rvRules.setEmptyView(findViewById(R.id.llEmptyViewMain));
        rvRules.setEmptyData(getString(R.string.no_rules_found), false);
    }

    private void selectItem(CustomRulesAdapter.RuleViewHolder holder) {
        bindSelectedStyle(holder);
        // Example: with 3 rules, the third selection makes the count equal the size and tints the
        // select-all icon blue.
        selectedCount++; //- increase selected list items

        //- change view of selection all icon by state of selected all list items or one of them
        if (selectedCount == adapter.rules.size())
            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()), ContextCompat.getColor(this, R.color.blue));
        else
            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()), ContextCompat.getColor(this, R.color.textColor));
    }

    private void deselectItem(CustomRulesAdapter.RuleViewHolder holder) {
        bindNormalStyle(holder);
        selectedCount--; //- decrease selected list items

        // Deselecting the last selected item leaves selection mode entirely.
        if (selectedCount == 0)
            clearSelection(); //- clear selection mode

        // After any deselect, not every item is selected, so the icon always returns to the plain
        // text colour.
        DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()), ContextCompat.getColor(this, R.color.textColor));
    }

    private void cancelLoadTask() {
        // A cancelled AsyncTask skips onPostExecute, so the list is not rebound after leaving.
        if (loadTask != null) loadTask.cancel(true);
    }

    private static void ignoreClick(View v) {

    }
}
