/*
 * Callbacks the recent files adapter makes with the file and its row holder for long press, open
 * and rename, plus hooks that restyle the row as selected or normal.
 */
package app.listener;

import app.db.entity.RecentFile;
import app.ui.RecentFilesAdapter;

/**
 * Row events and styling of the recent files list.
 */
public interface FileItemListener {
    void onItemLongClick(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder);

    void onItemOpen(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder);

    void onItemRename(RecentFile file, RecentFilesAdapter.RecentFileViewHolder holder);

    void applySelectedStyle(RecentFilesAdapter.RecentFileViewHolder holder);

    void applyNormalStyle(RecentFilesAdapter.RecentFileViewHolder holder);
}
