package app.listener;

import app.db.entity.AudioFile;
import app.ui.AudioFilesAdapter;

/**
 * Row events and styling of the saved audio files list.
 */
public interface AudioFileListener {
    void onItemClick(AudioFile file, AudioFilesAdapter.AudioViewHolder holder);

    void onItemLongClick(AudioFile file, AudioFilesAdapter.AudioViewHolder holder);

    void applySelectedStyle(AudioFilesAdapter.AudioViewHolder holder);

    void applyDefaultStyle(AudioFilesAdapter.AudioViewHolder holder);
}
