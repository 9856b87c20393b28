/*
 * Shows the saved text files recorded in the app database as a list or grid, opens one in the
 * text-to-speech screen on tap, and lets the user select several to share, rename or delete. On
 * creation a background sync reads every saved row, drops rows whose file is gone from the app's
 * Text Files folder, and then starts a second load that builds and attaches the adapter. Selection
 * state lives in three places that must change together: each entity's isSelected flag,
 * selectedCount here, and adapter.selectionMode. The hosting MyFileActivity owns the toolbar views
 * this fragment shows, hides, tints and re-icons, and onMoreOptionsClick branches on the same
 * cases that updateMoreOptionsIcon uses to pick the icon.
 */
package app.audio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.BaseActivity;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;
import com.common.module.view.CustomRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.TextFilesAdapter;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.StorageConstants;

import app.listener.TextFileListener;

import app.db.entity.SavedFileEntity;

/**
 * Gets item taps, long presses and style requests from TextFilesAdapter through TextFileListener,
 * passing itself as the listener each time it builds an adapter.
 */
public class TextFilesFragment extends Fragment implements TextFileListener {

    /**
     * Set in initViews by casting the host, so the fragment only works inside a MyFileActivity.
     */
    MyFileActivity activity;
    View rootView;
    CustomRecyclerView recyclerView;
    /**
     * Replaced by each load task with the DAO rows in reversed order; stays null until the first
     * task finishes.
     */
    public List<SavedFileEntity> files;
    public TextFilesAdapter adapter;
    /**
     * Number of entities flagged isSelected; compared with adapter.files.size() to decide whether
     * everything is selected.
     */
    private int selectedCount = 0;
    private final ActivityResultLauncher<Intent> textToSpeechLauncher;

    public TextFilesFragment() {
        // Registered in the constructor because activity-result launchers must be registered
        // before the fragment is created.
        textToSpeechLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onTextToSpeechResult
        );
    }

    public void toggleSelectAll() {
        // If every item is already selected the action clears the selection instead; on an empty
        // list 0 equals 0, so it clears as well.
        if (selectedCount == adapter.files.size()) clearSelection();
        else {
            for (int i = 0; i < adapter.files.size(); i++) {
                // Only unselected items are counted, so the count stays exact: with 2 of 5
                // selected the loop adds 3 and reaches 5.
                if (!adapter.files.get(i).isSelected) {
                    adapter.files.get(i).isSelected = true;
                    selectedCount++;
                    updateMoreOptionsIcon();
                }
            }
            // A blue select-all icon marks that every item is selected; selectItem and
            // deselectItem set the tint back to the normal text colour when that stops being true.
            DrawableCompat.setTint(DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(activity, com.module.R.color.blue));
        }
        // The loop changes only the entities, not the view holders, so every row is rebound
        // afterwards.
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < adapter.files.size(); i++) adapter.files.get(i).isSelected = false;
        selectedCount = 0;
        // Clearing adapter.selectionMode leaves selection mode. updateMoreOptionsIcon then falls back to
        // the layout-toggle icon.
        adapter.selectionMode = false;
        // Hides the delete and select-all controls that onItemLongClick shows when selection mode
        // starts.
        activity.ncvDeleteSelection.setVisibility(View.GONE);
        activity.ncvSelectionAllIcon.setVisibility(View.GONE);
        updateMoreOptionsIcon();
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // The preference defaults to true, so the first run uses the list layout; the icon always
        // shows the layout a tap would switch to.
        if (AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true)) {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        } else {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        }
        if (files != null) {
            adapter = null;
            adapter = new TextFilesAdapter(activity, files, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Flips the stored layout preference and applies it at once; reached from onMoreOptionsClick
     * only outside selection mode.
     */
    private void toggleViewType() {
        if (AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true)) {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            AppPref.getInstance(activity).setValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            AppPref.getInstance(activity).setValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (files != null) {
            adapter = null;
            adapter = new TextFilesAdapter(activity, files, this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initViews() {
        activity = (MyFileActivity) getActivity();
        // rootView must already be inflated, which is why onCreateView inflates before calling
        // initViews.
        recyclerView = rootView.findViewById(R.id.rvMyFile);
        // The sync task prunes the missing files, then starts the load. refreshList runs before
        // either finishes, so here it mainly applies the saved layout manager.
        syncFileList();
        refreshList();
    }

    @Override
    public void applyLightStyle(TextFilesAdapter.TextFileViewHolder holder) {
        // Selected look for a card; selectItem applies it, and the adapter can request it through
        // the listener.
        holder.fileCard.setBackgroundColor(getResources().getColor(R.color.colorLightAndDark));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowEditTextDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowEditTextLight));
        // Shape type 1 here pairs with shape type 0 in applyDefaultStyle.
        holder.fileCard.setShapeType(1);
    }

    @Override
    public void onItemLongClick(SavedFileEntity savedFileEntity, TextFilesAdapter.TextFileViewHolder holder) {
        // Inside selection mode a long press toggles the item just as a tap does.
        if (adapter.selectionMode) {
            if (savedFileEntity.isSelected) {
                savedFileEntity.isSelected = false;
                deselectItem(holder);
            } else {
                savedFileEntity.isSelected = true;
                selectItem(holder);
            }
        } else {
            // Enter selection mode with this item selected
            adapter.selectionMode = true;
            selectItem(holder);
            // adapter.selectionMode was set to true just above, so this marks the long-pressed item as selected.
            // selectItem has already counted it.
            savedFileEntity.isSelected = adapter.selectionMode;
            // These are the controls clearSelection hides again when the count falls back to zero.
            activity.ncvDeleteSelection.setVisibility(View.VISIBLE);
            activity.ncvSelectionAllIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(SavedFileEntity savedFileEntity, TextFilesAdapter.TextFileViewHolder holder) {
        // In selection mode a tap toggles the item. Otherwise it opens the file in the
        // text-to-speech screen.
        if (adapter.selectionMode) {
            if (savedFileEntity.isSelected) {
                savedFileEntity.isSelected = false;
                deselectItem(holder);
            } else {
                savedFileEntity.isSelected = true;
                selectItem(holder);
            }
        } else {
            openInTextToSpeech(savedFileEntity);
        }
    }


    private void syncFileList() {
        // THREAD_POOL_EXECUTOR lets this task run alongside a LoadFileListTask instead of queueing
        // behind it on the serial default executor.
        new SyncFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void applyDefaultStyle(TextFilesAdapter.TextFileViewHolder holder) {
        // Unselected look for a card; deselectItem applies it.
        holder.fileCard.setBackgroundColor(getResources().getColor(com.module.R.color.colorPrimaryDarkCustom));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowLight));
        holder.fileCard.setShapeType(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_files, container, false);
        initViews();
        return rootView;
    }

    public void loadFiles() {
        // Each call ends by replacing both files and adapter on the main thread.
        new LoadFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateMoreOptionsIcon() {
        // Example: with 1 selected the icon offers the popup menu; with 3 selected it becomes the
        // share icon, matching what onMoreOptionsClick does.
        if (adapter.selectionMode) {
            if (selectedCount == 1) {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_more_options_20by20));
            } else {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_share_text_24by24));
            }
        } else {
            if (AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true)) {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            } else {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            }
        }
    }

    private void showLoadingView() {
        // Loading and no-files states use the same empty-view container and differ only in the
        // message and the flag passed with it.
        recyclerView.setEmptyView(rootView.findViewById(com.module.R.id.llEmptyViewMain));
        recyclerView.setEmptyData(getString(R.string.text_file_is_loading_please_wait), true);
    }

    private void showNoFilesView() {
        recyclerView.setEmptyView(rootView.findViewById(com.module.R.id.llEmptyViewMain));
        recyclerView.setEmptyData(getString(R.string.no_text_file_found), false);
    }

    public void onMoreOptionsClick() {
        // Uses the same branches as updateMoreOptionsIcon: one selected item opens the
        // rename/share popup, several are shared directly.
        if (adapter.selectionMode) {
            if (selectedCount == 1) {
                showPopupMenu(rootView);
            } else {
                shareSelectedFiles();
            }
        } else {
            // Outside selection mode the button switches between list and grid, then attaches a
            // new adapter over files.
            toggleViewType();
            adapter = null;
            adapter = new TextFilesAdapter(activity, files, this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void showPopupMenu(View view) {
        // The themed wrapper makes the popup take the ThemeApp style rather than the activity's
        // theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.ThemeApp);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.setGravity(Gravity.END);
        popup.getMenuInflater().inflate(R.menu.my_file_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onPopupItemClick);
        popup.show();
    }

    private boolean onPopupItemClick(MenuItem item) {
        handlePopupItem(item);
        // Returning true marks the menu click as handled.
        return true;
    }

    private void handlePopupItem(MenuItem item) {
        // A menu id matched by neither case does nothing.
        switch (item.getItemId()) {
            case R.id.popupItemRename:
                renameSelectedFile();
                break;
            case R.id.popupItemShare:
                shareSelectedFiles();
                break;
        }
    }

    public void renameSelectedFile() {
        // From the popup this runs only while selectedCount is 1, so one rename dialog opens; its
        // callback is refreshAfterRename.
        for (int i = 0; i < adapter.files.size(); i++) {
            if (adapter.files.get(i).isSelected) {
                AppDialogs.showRenameTextDialog(activity, adapter.files.get(i).fileName, this::refreshAfterRename);
            }
        }
    }

    public void shareSelectedFiles() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_file));
        intent.setType("*/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (SavedFileEntity file : adapter.files) {
            if (file.isSelected) {
                // Folder and name are joined with the separator, giving the same path
                // deleteSelectedFiles builds with the two-argument File constructor.
                File shareFile = new File(file.filePath + File.separator + file.fileName);
                Uri shareUri = Uri.fromFile(shareFile);
                // From API 24 a content URI from FileProvider is shared instead of a file URI; the
                // authority string must match a provider declared with that authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareUri = FileProvider.getUriForFile(activity, "com.b01t.textreader.provider", shareFile);
                }
                uris.add(shareUri);
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Cleared only after the URIs are collected, because the isSelected flags decide which
        // files go into the list.
        clearSelection();
        startActivity(intent);
    }

    private void deleteSelectedFiles(View view) {
        List<SavedFileEntity> removableList = new ArrayList<>();
        int deletedFileCount = 0;
        for (int i = 0; i < files.size(); i++) {
            // Each item has its own try, so a failure on one file does not stop the rest from
            // being processed.
            try {
                if (adapter.files.get(i).isSelected) {
                    File file = new File(files.get(i).filePath, files.get(i).fileName);
                    if (file.exists()) {
                        // Only files that exist and are actually deleted are counted and removed;
                        // a selected entry whose file is already missing keeps its row.
                        if (file.delete()) {
                            deletedFileCount++;
                            removableList.add(files.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The database rows deleted are exactly the entries then removed from the in-memory list.
        AppDatabase.getInstance(activity).getAppDao().deleteSavedTextFileList(removableList);
        files.removeAll(removableList);
        // The count is prefixed to the message string, e.g. 2 deleted files give "2" followed by
        // the text.
        activity.showToast(deletedFileCount + getString(R.string.file_delete_successfully), true);
        clearSelection();
        adapter.setFiles(files);
        // With nothing left, the no-files view shows and the more-options button is hidden.
        if (files.size() == 0) {
            showNoFilesView();
            activity.ncvMoreOptions.setVisibility(View.GONE);
        } else activity.ncvMoreOptions.setVisibility(View.VISIBLE);
    }

    public void showDeleteDialog() {
        // Confirming runs deleteSelectedFiles; cancelling runs noOp, which does nothing.
        AppDialogs.showDeleteConfirmationDialog(activity, this::deleteSelectedFiles, TextFilesFragment::noOp);
    }

    private static void noOp(View view) {
    }

    private void selectItem(TextFilesAdapter.TextFileViewHolder holder) {
        applyLightStyle(holder);
        selectedCount++;
        updateMoreOptionsIcon();
        // Example: selecting the fifth of 5 items makes the counts equal and tints select-all
        // blue; any lower count keeps the normal colour.
        if (selectedCount == adapter.files.size())
            DrawableCompat.setTint(DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(getContext(), com.module.R.color.blue));
        else
            DrawableCompat.setTint(DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable()),
                    ContextCompat.getColor(getContext(), com.module.R.color.textColor));
    }

    private void deselectItem(TextFilesAdapter.TextFileViewHolder holder) {
        applyDefaultStyle(holder);
        selectedCount--;
        updateMoreOptionsIcon();
        // Dropping to zero selected leaves selection mode entirely through clearSelection.
        if (selectedCount == 0) clearSelection();
        // After any deselection not every item is selected, so the select-all icon always returns
        // to the normal colour.
        DrawableCompat.setTint(DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable()),
                ContextCompat.getColor(activity, com.module.R.color.textColor));
    }

    private void openInTextToSpeech(SavedFileEntity textFilesModel) {
        Intent intent = new Intent(getContext(), TextToSpeechActivity.class);
        // The extras carry the row id and file name, plus a marker saying the screen was opened
        // from another activity.
        intent.putExtra("OPEN_FILED_URI", textFilesModel.fileId);
        intent.putExtra("FILE_NAME_FROM_SAVED_FILE", textFilesModel.fileName);
        intent.putExtra(StorageConstants.comeFromKey, StorageConstants.otherActivityKey);
        textToSpeechLauncher.launch(intent);
    }

    private void onTextToSpeechResult(ActivityResult result) {
        // Runs on every return, whatever the result code, and reloads the list from the database.
        BaseActivity.pendingAdRefresh = false;
        loadFiles();
    }

    private void refreshAfterRename(View view) {
        // Selection is cleared first so the renamed item does not stay selected.
        clearSelection();
        syncFileList();
        // Redraws the current list at once while the sync rereads the database in the background.
        adapter.setFiles(adapter.files);
        adapter.notifyDataSetChanged();
    }

    // Drops database entries whose files no longer exist on disk
    private class SyncFileListTask extends AsyncTask<Void, Void, List<SavedFileEntity>> {
        @Override
        protected void onPreExecute() {
            // Shows the loading message until a task attaches an adapter or the no-files view
            // replaces it.
            showLoadingView();
            super.onPreExecute();
        }

        @Override
        protected List<SavedFileEntity> doInBackground(Void... voids) {
            return AppDatabase.getInstance(getContext()).getAppDao().getAllSavedTextFiles();
        }

        @Override
        protected void onPostExecute(List<SavedFileEntity> fileEntities) {
            List<SavedFileEntity> deletedItemList = new ArrayList<>();
            // files and fileEntities are the same list, so the reverse and removeAll below also
            // change files.
            files = fileEntities;
            Collections.reverse(fileEntities);
            for (SavedFileEntity entity : fileEntities) {
                // Existence is checked only by name inside the app's Text Files folder, not at the
                // entity's own filePath.
                if (!new File(StorageConstants.getAppDataFolder() + File.separator + "Text Files", entity.fileName).exists())
                    deletedItemList.add(entity);
            }
            // Missing rows are deleted from the database before the in-memory list is pruned, so
            // the loadFiles call below reads the pruned table.
            AppDatabase.getInstance(getContext()).getAppDao().deleteSavedTextFileList(deletedItemList);
            fileEntities.removeAll(deletedItemList);
            // The shown list becomes the pruned one (LoadFileListTask may have built it already).
            if (adapter != null) adapter.setFiles(fileEntities);
            if (fileEntities.size() == 0) {
                // With no files left the adapter is dropped; loadFiles then attaches a new, empty
                // one.
                adapter = null;
                showNoFilesView();
                activity.ncvMoreOptions.setVisibility(View.GONE);
            } else
                activity.ncvMoreOptions.setVisibility(View.VISIBLE);
            // Reads the pruned rows and attaches a fresh adapter over them.
            loadFiles();
        }
    }

    class LoadFileListTask extends AsyncTask<Void, Void, List<SavedFileEntity>> {
        @Override
        protected void onPreExecute() {
            showLoadingView();
            super.onPreExecute();
        }

        @Override
        protected List<SavedFileEntity> doInBackground(Void... voids) {
            // Loads in the background. The fields are set and the adapter built and attached only
            // in onPostExecute on the main thread.
            List<SavedFileEntity> loaded = AppDatabase.getInstance(getContext()).getAppDao().getAllSavedTextFiles();
            // Reversed so the list order matches the order SyncFileListTask produces.
            Collections.reverse(loaded);
            return loaded;
        }

        @Override
        protected void onPostExecute(List<SavedFileEntity> loaded) {
            files = loaded;
            adapter = new TextFilesAdapter(activity, files, TextFilesFragment.this);
            // Only an empty result switches to the no-files message.
            if (files.size() == 0) showNoFilesView();
            super.onPostExecute(loaded);
            // The new adapter is attached last, after files and the empty state are set.
            recyclerView.setAdapter(adapter);
        }
    }
}
