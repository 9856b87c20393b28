/*
 * Lists audio records from the app database as a list or grid, and lets the user select, delete,
 * rename, share and open them while driving icons in the host activity. Loading runs in two
 * asynchronous steps: a sync task reads all rows and drops those whose file is gone from the app's
 * audio folder, then starts a load task that reads the rows again and builds the adapter.
 * Selection state is spread over each record's isSelected flag, selectedCount and the adapter's
 * selectionMode, and every select, deselect, select-all and clear path keeps them in step.
 */
package app.audio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;
import com.common.module.view.CustomRecyclerView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.AudioFilesAdapter;

import app.listener.AudioFileListener;
import app.db.entity.AudioFile;
import androidx.core.graphics.drawable.DrawableCompat;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.StorageConstants;

/**
 * Acts as the adapter's item listener, so row clicks and style requests come back to this
 * fragment.
 */
public class AudioFilesFragment extends Fragment implements AudioFileListener {

    /**
     * Host activity, cast in initViews; its toolbar views for more options, delete and select-all
     * are shown, hidden and tinted from here.
     */
    private MyFileActivity activity;
    View rootView;
    /**
     * Number of records whose isSelected flag is set. It is compared with the adapter's list size,
     * so 3 of 3 tints the select-all icon blue.
     */
    private int selectedCount = 0;

    CustomRecyclerView recyclerView;
    public AudioFilesAdapter adapter;
    /**
     * Last list read from the database. It stays null until the first task finishes, so adapter
     * rebuilds check it first.
     */
    private List<AudioFile> audioFiles;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_audio_files, container, false);

        // initViews needs rootView already set, because it looks up the recycler view and the
        // empty view inside it.
        initViews();

        return rootView;
    }

    /**
     * Applies the view type (list or grid) based on the user's preference and initializes the adapter.
     */
    public void applyViewType() {
        // The preference defaults to true, so a fresh install shows a vertical list.
        boolean isListView = AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true);
        if (isListView) {
            // The icon shows the layout a tap would switch to: the grid icon in list mode and the
            // list icon in grid mode.
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        } else {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        }
        // On a first creation the loads are still running and audioFiles is null, so only the
        // layout manager is set here; the load task sets the adapter later.
        if (audioFiles != null) {
            adapter = null;
            adapter = new AudioFilesAdapter(activity, audioFiles, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Updates the "more options" icon based on the current selection count.
     */
    public void updateMoreOptionsIcon() {
        // Needs adapter to be non-null. With one item selected the icon leads to the share/rename
        // popup; with several it shares directly, matching onMoreOptionsClick.
        if (adapter.selectionMode) {
            if (selectedCount == 1) {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_more_options_20by20));
            } else {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_share_text_24by24));
            }
        } else {
            // Outside selection mode the icon goes back to the layout toggle, chosen the same way
            // as in applyViewType.
            if (AppPref.getInstance(getContext()).getValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true)) {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            } else {
                activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            }
        }
    }

    /**
     * Shows the delete confirmation dialog.
     */
    public void showDeleteDialog() {
        // Confirming runs deleteSelectedFiles; the cancel action gets a listener that does
        // nothing.
        AppDialogs.showDeleteConfirmationDialog(activity,
                this::deleteSelectedFiles,
                AudioFilesFragment::doNothing);
    }

    private static void doNothing(View v) {
        // Intentionally empty listener
    }

    public void loadAudioList() {
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        new LoadAudioFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * AsyncTask to load audio files from the database.
     */
    class LoadAudioFilesTask extends AsyncTask<Void, Void, List<AudioFile>> {

        @Override
        protected List<AudioFile> doInBackground(Void... voids) {
            // Reads every row on a worker thread; views are touched only in onPostExecute.
            return AppDatabase.getInstance(getContext()).getAppDao().getAllAudioFiles();
        }

        @Override
        protected void onPostExecute(List<AudioFile> loaded) {
            // The field is set here on the main thread. On an empty result the adapter field keeps
            // its previous value, which is set on the view again below.
            audioFiles = loaded;
            // Example: 0 rows shows the "no audio file found" message, and 5 rows build a new
            // adapter over those 5 records.
            if (audioFiles.size() == 0) {
                showEmptyView();
            } else {
                adapter = new AudioFilesAdapter(activity, audioFiles, AudioFilesFragment.this);
            }
            super.onPostExecute(loaded);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query starts and shows the loading message in the
            // empty view.
            showLoadingView();
            super.onPreExecute();
        }
    }

    /**
     * AsyncTask that loads audio files from the database and removes entries whose files no longer exist.
     */
    private class SyncMissingFilesTask extends AsyncTask<Void, Void, List<AudioFile>> {

        @Override
        protected List<AudioFile> doInBackground(Void... params) {
            // Same query as the load task; the pruning is done on the result in onPostExecute.
            return AppDatabase.getInstance(getContext()).getAppDao().getAllAudioFiles();
        }

        @Override
        protected void onPostExecute(List<AudioFile> allFiles) {
            // Collects the records to drop, so they are removed from the database and from the
            // list in one call each after the loop.
            ArrayList<AudioFile> missingFiles = new ArrayList<>();
            audioFiles = allFiles;

            for (AudioFile file : allFiles) {
                // Existence is checked under the app data folder's "Audio Files" subfolder, not
                // under the record's filePath.
                File localFile = new File(StorageConstants.getAppDataFolder() + File.separator + "Audio Files", file.fileName);
                if (!localFile.exists()) {
                    missingFiles.add(file);
                }
            }

            // This delete runs in onPostExecute, on the main thread. Example: 4 rows with 1 file
            // gone deletes that row and leaves 3 in allFiles.
            AppDatabase.getInstance(getContext()).getAppDao().deleteAudioFiles(missingFiles);
            allFiles.removeAll(missingFiles);

            // The shown list becomes the pruned one; the load started below then reads the pruned
            // rows and rebuilds the adapter.
            if (adapter != null) adapter.setFiles(allFiles);
            // An empty pruned list shows the empty message at once; the load started next shows it
            // again for its own empty result.
            if (allFiles.size() == 0) {
                showEmptyView();
            }
            // Chains the second task, so the adapter is built from the rows left after pruning.
            loadAudioList();
        }

        @Override
        protected void onPreExecute() {
            showLoadingView();
            super.onPreExecute();
        }
    }

    /**
     * Initializes the views and sets up the recycler view.
     */
    private void initViews() {
        // The host must be a MyFileActivity; for any other host the cast throws.
        activity = (MyFileActivity) getActivity();
        // The custom recycler view shows a separate empty view with a message when it has no
        // items.
        recyclerView = rootView.findViewById(R.id.rvMyAudioFile);
        // The sync task starts the load once it has pruned the missing files.
        loadAudioFiles();
        applyViewType();
    }

    /**
     * Displays a loading view while the audio files are being loaded.
     */
    private void showLoadingView() {
        // Both empty-state helpers bind the same empty view and differ only in the message and the
        // boolean flag passed with it.
        recyclerView.setEmptyView(rootView.findViewById(com.module.R.id.llEmptyViewMain));
        recyclerView.setEmptyData(getString(R.string.audio_file_is_loading_please_wait), true);
    }

    /**
     * Displays an empty view when no audio files are found.
     */
    private void showEmptyView() {
        recyclerView.setEmptyView(rootView.findViewById(com.module.R.id.llEmptyViewMain));
        recyclerView.setEmptyData(getString(R.string.no_audio_file_found), false);
    }

    /**
     * Deletes the selected audio files and updates the database and adapter accordingly.
     */
    private void deleteSelectedFiles(View view) {
        // Only records whose file was really removed from disk are added here, so a selected
        // record whose file is absent or could not be deleted stays in the list and the database.
        List<AudioFile> deletedFiles = new ArrayList<>();
        int successfullyDeletedCount = 0;

        // Each item has its own try, so an exception on one file is logged and the loop goes on
        // with the next.
        for (int i = 0; i < adapter.files.size(); i++) {
            try {
                if (adapter.files.get(i).isSelected) {
                    // Deletion uses the record's own filePath, whereas the sync task checks the
                    // app's audio folder.
                    File file = new File(adapter.files.get(i).filePath, adapter.files.get(i).fileName);
                    if (file.exists()) {
                        if (file.delete()) {
                            successfullyDeletedCount++;
                            // The row is deleted only after file.delete() returned true, so this
                            // method never drops a row whose file is still on disk.
                            AppDatabase.getInstance(activity).getAppDao().deleteAudioFile(adapter.files.get(i));
                            deletedFiles.add(adapter.files.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removal happens after the loop, so the indexes used inside it stay valid. Example: 3
        // selected with 1 missing on disk gives a count of 2 and removes 2 records.
        adapter.files.removeAll(deletedFiles);
        // The count is put in front of the message text, for example "2" followed by the resource
        // string.
        activity.showToast(successfullyDeletedCount + getString(R.string.file_delete_successfully), true);

        // Resets every flag, selectedCount and selectionMode, and hides the delete and select-all
        // icons.
        clearSelection();

        adapter.setFiles(adapter.files);

        // With no records left the more-options button is hidden; otherwise it is shown again.
        if (adapter.files.size() == 0) {
            showEmptyView();
            activity.ncvMoreOptions.setVisibility(View.GONE);
        } else {
            activity.ncvMoreOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the list of audio files.
     */
    private void refreshList(View view) {
        // Passed to the rename dialog as its callback. Clearing first leaves selection mode before
        // the reload.
        clearSelection();
        // Starts the asynchronous sync and load; the renamed record reaches the screen only when
        // the load task sets its new adapter.
        loadAudioFiles();
        // Until then the current adapter is refreshed with its existing list.
        adapter.setFiles(adapter.files);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads audio files from the database and drops entries whose files are missing.
     */
    private void loadAudioFiles() {
        // Entry point for a full reload: the sync task prunes missing files and then calls
        // loadAudioList.
        new SyncMissingFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the selection of all items.
     */
    public void clearSelection() {
        // Reads adapter.files, so an adapter must exist before this is called.
        for (int i = 0; i < adapter.files.size(); i++) {
            adapter.files.get(i).isSelected = false;
        }
        selectedCount = 0;
        adapter.selectionMode = false;
        activity.ncvDeleteSelection.setVisibility(View.GONE);
        activity.ncvSelectionAllIcon.setVisibility(View.GONE);
        updateMoreOptionsIcon();
        // One full rebind redraws every row after the flags were reset.
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles the selection of all items.
     */
    public void toggleSelectAll() {
        // Example: with 5 files all selected, everything is cleared; with 2 selected, the other 3
        // are flagged and the count goes to 5.
        if (selectedCount == adapter.files.size()) {
            clearSelection();
        } else {
            for (int i = 0; i < adapter.files.size(); i++) {
                if (!adapter.files.get(i).isSelected) {
                    adapter.files.get(i).isSelected = true;
                    // Only records that were not yet selected are counted, so none is counted
                    // twice.
                    selectedCount++;
                    updateMoreOptionsIcon();
                }
            }
            // Once all records are selected the select-all icon is tinted blue, as selectItem does
            // when the count reaches the list size.
            Drawable drawable = DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, com.module.R.color.blue));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shares the selected audio files.
     */
    public void shareSelectedFiles() {
        ArrayList<Uri> filesToShare = new ArrayList<>();

        // Collects one URI per selected record, in list order.
        for (AudioFile file : adapter.files) {
            if (file.isSelected) {
                File myFile = new File(file.filePath.concat("/").concat(file.fileName));
                Uri fileUri;
                // From API 24 onward a file is handed to another app as a content URI from the
                // FileProvider; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    fileUri = FileProvider.getUriForFile(activity, "com.b01t.textreader.provider", myFile);
                } else {
                    fileUri = Uri.fromFile(myFile);
                }
                filesToShare.add(fileUri);
            }
        }

        // Selection is cleared before the chooser opens, so on return the list is out of selection
        // mode.
        clearSelection();

        shareFiles(getActivity(), filesToShare);
    }

    /**
     * Shares the given list of file URIs.
     *
     * @param context The context.
     * @param fileUris The list of file URIs to share.
     */
    private void shareFiles(Context context, List<Uri> fileUris) {
        // With nothing selected no intent is sent.
        if (fileUris.isEmpty()) {
            return;
        }

        // One URI uses ACTION_SEND with a single stream; two or more use ACTION_SEND_MULTIPLE with
        // a list of streams.
        if (fileUris.size() == 1) {
            Uri singleFileUri = fileUris.get(0);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The new-task flag lets the intent start from a context that is not an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, singleFileUri);
            // The shared text is the app's share message followed by a store page address built
            // from the package name.
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.share_app_message)
                            + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + context.getPackageName()
            );
            shareIntent.setType("audio/*");
            // If the chooser cannot be started, the error is logged and nothing is shared.
            try {
                context.startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Replaces the ACTION_SEND set above, so the intent goes out as ACTION_SEND_MULTIPLE.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.module.R.string.app_name));
            // The cast holds for shareSelectedFiles, which passes an ArrayList.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) fileUris);
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.share_app_message)
                            + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + context.getPackageName()
            );
            shareIntent.setType("audio/*");
            try {
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app_message)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applySelectedStyle(AudioFilesAdapter.AudioViewHolder holder) {
        // Selected look: its own background and edit-text shadow colors with shape type 1;
        // applyDefaultStyle sets the matching defaults with shape type 0.
        holder.fileCard.setBackgroundColor(getResources().getColor(R.color.colorLightAndDark));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowEditTextDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowEditTextLight));
        holder.fileCard.setShapeType(1);
    }

    @Override
    public void onItemClick(AudioFile audioFile, AudioFilesAdapter.AudioViewHolder holder) {
        // In selection mode a tap toggles the record; otherwise it opens the file.
        if (adapter.selectionMode) {
            if (audioFile.isSelected) {
                audioFile.isSelected = false;
                // deselectItem ends selection mode when the last selected record is cleared.
                deselectItem(holder);
            } else {
                audioFile.isSelected = true;
                selectItem(holder);
            }
        } else {
            openAudioFile(audioFile);
        }
    }

    @Override
    public void applyDefaultStyle(AudioFilesAdapter.AudioViewHolder holder) {
        holder.fileCard.setBackgroundColor(getResources().getColor(com.module.R.color.colorPrimaryDarkCustom));
        holder.fileCard.setShadowColorDark(getResources().getColor(R.color.colorShadowDark));
        holder.fileCard.setShadowColorLight(getResources().getColor(R.color.colorShadowLight));
        holder.fileCard.setShapeType(0);
    }

    @Override
    public void onItemLongClick(AudioFile audioFile, AudioFilesAdapter.AudioViewHolder holder) {
        // A long press in selection mode toggles like a tap; outside it, selection mode starts
        // with this record as the first selected.
        if (adapter.selectionMode) {
            if (audioFile.isSelected) {
                audioFile.isSelected = false;
                deselectItem(holder);
            } else {
                audioFile.isSelected = true;
                selectItem(holder);
            }
        } else {
            adapter.selectionMode = true;
            selectItem(holder);
            // selectItem does not read isSelected, so setting the flag after it gives the same
            // result.
            audioFile.isSelected = true;
            // The delete and select-all icons are shown when selection mode starts; clearSelection
            // hides them.
            activity.ncvDeleteSelection.setVisibility(View.VISIBLE);
            activity.ncvSelectionAllIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects an item and updates the UI accordingly.
     */
    private void selectItem(AudioFilesAdapter.AudioViewHolder holder) {
        applySelectedStyle(holder);
        selectedCount++;
        updateMoreOptionsIcon();
        // Example: with 4 files, selecting the fourth tints the select-all icon blue; at 3 of 4 it
        // keeps the text color.
        if (selectedCount == adapter.files.size()) {
            Drawable drawable = DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, com.module.R.color.blue));
        } else {
            Drawable drawable = DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, com.module.R.color.textColor));
        }
    }

    /**
     * Deselects an item and updates the UI accordingly.
     */
    private void deselectItem(AudioFilesAdapter.AudioViewHolder holder) {
        applyDefaultStyle(holder);
        selectedCount--;
        updateMoreOptionsIcon();
        // Dropping to 0 selected leaves selection mode entirely, which also resets the
        // more-options icon.
        if (selectedCount == 0) {
            clearSelection();
        }
        // After any deselect not all records are selected, so the select-all icon goes back to the
        // text color.
        Drawable drawable = DrawableCompat.wrap(activity.ivSelectionAllIcon.getDrawable());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, com.module.R.color.textColor));
    }

    /**
     * Handles the click event for the more options button.
     */
    public void onMoreOptionsClick() {
        // The adapter may still be null before the first load ends; in that case the click toggles
        // the layout.
        if (adapter != null && adapter.selectionMode) {
            if (selectedCount == 1) {
                showPopupMenu(rootView);
            } else {
                shareSelectedFiles();
            }
        } else {
            // toggleViewType flips the stored preference; a new adapter is then created over
            // audioFiles and set.
            toggleViewType();
            adapter = null;
            adapter = new AudioFilesAdapter(activity, audioFiles, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Toggles the view type between list and grid.
     */
    private void toggleViewType() {
        // Flips the preference and applies the opposite layout: a list becomes a 2-column grid,
        // and a grid becomes a vertical list.
        boolean isListView = AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true);
        if (isListView) {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
            AppPref.getInstance(activity).setValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            activity.ivMoreOptions.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_grid_view));
            AppPref.getInstance(activity).setValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (audioFiles != null) {
            adapter = null;
            adapter = new AudioFilesAdapter(activity, audioFiles, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Shows the popup menu for additional options.
     */
    private void showPopupMenu(View view) {
        // The wrapper applies the app theme to the popup.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.ThemeApp);
        PopupMenu popup = new PopupMenu(wrapper, view);
        // Anchored to the fragment's root view and aligned to its end edge.
        popup.setGravity(Gravity.END);
        popup.getMenuInflater().inflate(R.menu.my_file_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(AudioFilesFragment.this::onMenuItemClick);
        popup.show();
    }

    /**
     * Handles the item selection from the popup menu.
     */
    private boolean onMenuItemClick(MenuItem item) {
        onPopupItemSelected(item);
        // Returns true for every item, marking the click as handled.
        return true;
    }

    /**
     * Handles the popup menu item selection.
     */
    private void onPopupItemSelected(MenuItem item) {
        // Ids other than share and rename are ignored.
        switch (item.getItemId()) {
            case R.id.popupItemShare:
                shareSelectedFiles();
                break;
            case R.id.popupItemRename:
                renameSelectedFile();
                break;
        }
    }

    public void renameSelectedFile() {
        // Opens a rename dialog for each selected record; the popup leads here only when exactly
        // one is selected. Each dialog gets refreshList as its callback.
        for (int i = 0; i < adapter.files.size(); i++) {
            if (adapter.files.get(i).isSelected) {
                AppDialogs.showRenameAudioDialog(activity, adapter.files.get(i).fileName, this::refreshList);
            }
        }
    }

    /**
     * Opens the given audio file with an external player.
     */
    private void openAudioFile(AudioFile audioFile) {
        // Any failure, such as no installed player or a file outside the provider's configured
        // paths, is swallowed and nothing opens.
        try {
            File file = new File(audioFile.filePath, audioFile.fileName);
            // The authority is the package name plus ".provider", and the read grant added below
            // lets the receiving player open the content URI.
            Uri fileUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception ignored) {}
    }
}
