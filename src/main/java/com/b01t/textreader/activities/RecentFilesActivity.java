/*
 * Shows the recent files stored in the app database and lets the user open, rename or delete them.
 * LoadFilesTask reads the list off the main thread and either fills the existing adapter or
 * creates it on the first non-empty result. A long press starts selection mode. From then on, taps
 * and long presses toggle items, selectItem and deselectItem keep selectedCount in step, and the
 * toolbar icons show or hide with the mode. Opening a file starts TextToSpeechActivity for a
 * result, and its return triggers a fresh load, as do delete, rename and leaving selection mode.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.view.CustomRecyclerView;

import java.util.List;

import app.ui.RecentFilesAdapter;

import models.SampleText;

import callbacks.CompletionCallback;
import app.listener.FileItemListener;

import app.db.entity.RecentFile;

import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.AppUtils;
import app.ui.dialog.StorageConstants;

/**
 * Lists recent files from the app database. onItemLongClick turns on a selection mode, tracked by
 * adapter.selectionMode, and while it is on, taps toggle selection instead of opening a file.
 */
public class RecentFilesActivity extends BaseActivity implements CompletionCallback, FileItemListener {
    // ── Views ────────────────────────────────────────────────────────────────
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.ivSelectionAllIcon)
    AppCompatImageView ivSelectionAllIcon;
    @BindView(R.id.ivDeleteSelection)
    AppCompatImageView ivDeleteSelection;
    @BindView(R.id.ivBackFromResentFile)
    AppCompatImageView ivBackFromResentFile;
    @BindView(R.id.rvFiles)
    CustomRecyclerView rvFiles;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    // ── State ────────────────────────────────────────────────────────────────
    RecentFilesAdapter adapter;
    /**
     * Number of items whose isSelected is true. It must move together with every change to those
     * flags, because selectItem and toggleSelectAll compare it with adapter.items.size() to decide
     * the "all selected" tint.
     */
    private int selectedCount = 0;
    /**
     * Holds the most recent load so cancelLoading can stop it when the screen is left.
     */
    private AsyncTask loadTask;
    private final ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Registering in the constructor meets the AndroidX rule that result launchers must be
     * registered before the activity reaches STARTED.
     */
    public RecentFilesActivity() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultReturned);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_recent_files;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    /**
     * setupAds runs before the first load. showEmptyState attaches the empty view so the list has
     * a placeholder before any data arrives.
     */
    private void init() {
        setupAds();
        showEmptyState();
        setWindowFullScreen(tbMain);
    }


    private void setupAds() {
        AdHelper.showBannerAd(this, rlAds);
        AdHelper.loadInterstitialAd(this);
    }

    @OnClick({R.id.ivSelectionAllIcon, R.id.ivDeleteSelection, R.id.ivBackFromResentFile})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSelectionAllIcon:
                toggleSelectAll();
                break;
            case R.id.ivDeleteSelection:
                showDeleteDialog();
                break;
            case R.id.ivBackFromResentFile:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Deletion runs only on the dialog's confirm callback. The cancel callback is a no-op.
        AppDialogs.showDeleteConfirmationDialog(this, this::deleteSelectedFiles, RecentFilesActivity::ignoreDeleteClick);
    }

    private static void ignoreDeleteClick(View view) {
    }

    // ── Selection handling ───────────────────────────────────────────────────
    private void toggleSelectAll() {
        // If every item is already selected, the button clears the selection, which also leaves
        // selection mode. Otherwise only unselected items are marked, so the count is not double
        // counted. For example, with 5 items and 2 selected, 3 flags flip and selectedCount goes
        // from 2 to 5.
        if (selectedCount == adapter.items.size()) {
            clearSelection();
        } else {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (!adapter.items.get(i).isSelected) {
                    adapter.items.get(i).isSelected = true;
                    selectedCount++;
                }
            }
            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(RecentFilesActivity.this, R.color.blue));
        }
        // A full refresh is used because any number of rows may have changed their selected state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets every flag, the counter and the mode together, and hides the two selection icons. It
     * is the single exit from selection mode.
     */
    private void clearSelection() {
        for (int i = 0; i < adapter.items.size(); i++) {
            adapter.items.get(i).isSelected = false;
        }
        selectedCount = 0;
        adapter.selectionMode = false;
        ivDeleteSelection.setVisibility(View.GONE);
        ivSelectionAllIcon.setVisibility(View.GONE);
    }

    /**
     * Each selected row is deleted through the DAO on the calling thread. Clearing the selection
     * before the reload means the refreshed list comes back out of selection mode.
     */
    private void deleteSelectedFiles(View view) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).isSelected)
                AppDatabase.getInstance(RecentFilesActivity.this).getAppDao().deleteResentFile(adapter.items.get(i));
        }
        clearSelection();
        loadTask = new LoadFilesTask().execute();
    }

    // ── View state ───────────────────────────────────────────────────────────
    private void showEmptyState() {
        rvFiles.setEmptyView(findViewById(R.id.llEmptyViewMain));
        rvFiles.setEmptyData(getString(R.string.no_file_found), false);
    }

    private void showLoadingState() {
        rvFiles.setEmptyView(findViewById(R.id.llEmptyViewMain));
        rvFiles.setEmptyData(getString(R.string.file_is_loading_please_wait), true);
    }

    /**
     * cancel(true) may interrupt the background query. onPostExecute then does not run for that
     * task.
     */
    private void cancelLoading() {
        if (loadTask != null) loadTask.cancel(true);
    }

    /**
     * Confirm callback of the rename dialog. The list is reloaded so the new name is shown.
     */
    private void reloadAfterRename(View view) {
        loadTask = new LoadFilesTask().execute();
    }

    private static void ignoreRenameClick(View view) {
    }

    // ── File loading ─────────────────────────────────────────────────────────
    class LoadFilesTask extends AsyncTask<Void, Void, List<RecentFile>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the loading placeholder appears before the
            // query starts.
            showLoadingState();
        }

        @Override
        protected List<RecentFile> doInBackground(Void... voids) {
            return AppDatabase.getInstance(RecentFilesActivity.this).getAppDao().getAllResentFiles();
        }

        @Override
        protected void onPostExecute(List<RecentFile> files) {
            // Results that arrive after the activity started finishing are dropped, so no views
            // are touched.
            if (isFinishing()) return;

            // The adapter is created only by the first load that returns at least one file. An
            // empty first load leaves it null and shows the empty state. Later loads reuse it
            // through setItems, even when the list becomes empty.
            if (adapter != null) {
                adapter.setItems(files);
                super.onPostExecute(files);
                if (files.size() == 0) showEmptyState();
            } else {
                if (files.size() != 0) {
                    adapter = new RecentFilesAdapter(RecentFilesActivity.this, files, RecentFilesActivity.this);
                    rvFiles.setAdapter(adapter);
                } else {
                    showEmptyState();
                }
            }
        }
    }

    /**
     * Callback handed to BaseActivity through getCompletionCallback. It reloads ads unless the
     * activity is finishing.
     */
    @Override
    public void onComplete() {
        if (isFinishing()) return;
        setupAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        loadFiles();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode and reloads. The activity closes only
        // when not selecting, after cancelling any load and showing the interstitial.
        if (adapter != null && adapter.selectionMode) {
            clearSelection();
            loadTask = new LoadFilesTask().execute();
        } else {
            cancelLoading();
            AdHelper.showInterstitialAd(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onItemLongClick(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder) {
        if (adapter.selectionMode) {
            // Already in selection mode: toggle this item
            if (file.isSelected) {
                file.isSelected = false;
                deselectItem(holder);
            } else {
                file.isSelected = true;
                selectItem(holder);
            }
        } else {
            // The first long press enters selection mode, selects this item and shows the
            // select-all and delete icons.
            adapter.selectionMode = true;
            selectItem(holder);
            file.isSelected = true;
            ivDeleteSelection.setVisibility(View.VISIBLE);
            ivSelectionAllIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemOpen(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder) {
        // In selection mode a tap toggles the item, just as a long press does, instead of opening
        // it.
        if (adapter.selectionMode) {
            if (file.isSelected) {
                file.isSelected = false;
                deselectItem(holder);
            } else {
                file.isSelected = true;
                selectItem(holder);
            }
        } else {
            // Stop text-to-speech service if running
            if (AppUtils.isServiceRunning(this, TextToSpeakService.class))
                stopService(new Intent(RecentFilesActivity.this, TextToSpeakService.class));

            Intent intent = new Intent(RecentFilesActivity.this, TextToSpeechActivity.class);
            intent.putExtra("ID_FOR_PASS_RESENT_FILE_IN_INTENT", file.fileId);
            intent.putExtra("RESENT_FILE_NAME", file.fileName);
            intent.putExtra(StorageConstants.comeFromKey, StorageConstants.otherActivityKey);
            // The file text is passed through the static SampleText.text rather than the intent.
            // Only the id and name go in extras.
            SampleText.text = file.fileData;
            // On return, onResultReturned reloads the list.
            resultLauncher.launch(intent);
        }
    }

    @Override
    public void onItemRename(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder) {
        AppDialogs.showEditFileNameDialog(this, file.fileId, file.fileName, RecentFilesActivity::ignoreRenameClick, this::reloadAfterRename);
    }

    // ── Item style ───────────────────────────────────────────────────────────
    @Override
    public void applySelectedStyle(RecentFilesAdapter.RecentFileViewHolder holder) {
        holder.editIcon.setImageDrawable(ContextCompat.getDrawable(
                RecentFilesActivity.this, R.drawable.ic_check));
        holder.fileCard.setBackgroundColor(getResources().getColor(R.color.colorLightAndDark));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowEditTextDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowEditTextLight));
        holder.fileCard.setShapeType(1);
    }

    @Override
    public void applyNormalStyle(RecentFilesAdapter.RecentFileViewHolder holder) {
        holder.editIcon.setImageDrawable(ContextCompat.getDrawable(
                RecentFilesActivity.this, R.drawable.ic_edit_rule));
        holder.fileCard.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkCustom));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowLight));
        holder.fileCard.setShapeType(0);
    }

    private void selectItem(RecentFilesAdapter.RecentFileViewHolder holder) {
        applySelectedStyle(holder);
        // Pre-increment first, then compare. For example, with 3 items and 2 already selected, the
        // count becomes 3, which equals the size, so the select-all icon is tinted blue. Any
        // smaller count tints it with textColor.
        if (++selectedCount == adapter.items.size()) {
            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(RecentFilesActivity.this, R.color.blue));
        } else {
            DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(RecentFilesActivity.this, R.color.textColor));
        }
    }

    private void deselectItem(RecentFilesAdapter.RecentFileViewHolder holder) {
        applyNormalStyle(holder);
        // Pre-decrement. When the last selected item is removed (count reaches 0), selection mode
        // ends through clearSelection. The select-all tint is always reset, because not every item
        // is selected any more.
        if (--selectedCount == 0) clearSelection();
        DrawableCompat.setTint(DrawableCompat.wrap(ivSelectionAllIcon.getDrawable()),
                ContextCompat.getColor(RecentFilesActivity.this, R.color.textColor));
    }

    private void onResultReturned(ActivityResult result) {
        // Clears the static flag shared through BaseActivity before reloading.
        BaseActivity.pendingAdRefresh = false;
        loadFiles();
    }

    /**
     * Loads recent files from DB.
     */
    private void loadFiles() {
        // The empty placeholder is set first. LoadFilesTask.onPreExecute then replaces it with the
        // loading message.
        showEmptyState();
        loadTask = new LoadFilesTask().execute();
    }
}
