package app.listener;

import app.db.entity.SavedFileEntity;
import app.ui.TextFilesAdapter;

/**
 * Row events and styling of the saved text files list.
 */
public interface TextFileListener {
    void onItemLongClick(SavedFileEntity file, TextFilesAdapter.TextFileViewHolder holder);

    void onItemClick(SavedFileEntity file, TextFilesAdapter.TextFileViewHolder holder);

    void applyLightStyle(TextFilesAdapter.TextFileViewHolder holder);

    void applyDefaultStyle(TextFilesAdapter.TextFileViewHolder holder);
}
