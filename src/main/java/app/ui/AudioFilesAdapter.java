/*
 * Shows saved audio recordings in a RecyclerView, one row per AudioFile, from a list the adapter
 * holds by reference. onCreateViewHolder picks a simple-list or a medium-grid row layout from a
 * stored preference. onBindViewHolder fills the name, path, formatted date and icon, then wires
 * clicks on the row layout. Selection styling and click handling go to the AudioFileListener, so
 * the adapter itself never changes an item's isSelected flag; callers change the list or its flags
 * and then call setFiles or a notify method.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.MyFileActivity;
import com.common.module.storage.AppPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.listener.AudioFileListener;

import soup.neumorphism.NeumorphCardView;

import app.db.entity.AudioFile;

public class AudioFilesAdapter extends RecyclerView.Adapter<AudioFilesAdapter.AudioViewHolder> {

    /**
     * Public and reassignable; whichever instance is here when a row is bound or clicked receives
     * the callbacks.
     */
    public AudioFileListener listener;

    public Boolean selectionMode = false;

    public List<AudioFile> files;
    private final MyFileActivity activity;

    /**
     * Keeps the given list as it is; getItemCount calls size() on it, so it must not be null.
     */
    public AudioFilesAdapter(MyFileActivity activity, List<AudioFile> files, AudioFileListener listener) {

        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    private boolean onFileLongClick(AudioFile file, AudioViewHolder holder, View view){
        listener.onItemLongClick(file, holder);
        return true;
    }
    private void onFileClick(AudioFile file, AudioViewHolder holder, View view){
        listener.onItemClick(file, holder);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {

        AudioFile file = files.get(position);

        holder.fileName.setText(file.fileName);
        holder.fileText.setText(file.filePath);

        // hh gives a 12-hour hour (01 to 12), paired with the a marker for AM or PM. file.date is
        // read as milliseconds since the epoch and formatted in the default locale and time zone.
        String timeAndDate = new SimpleDateFormat("hh:mm:ss a dd MMM yyyy")
                .format(new Date(file.date));
        // The date and icon views are null-checked so a row layout without them still binds;
        // fileName, fileText and fileLayout are used unchecked and must exist in both layouts.
        if (holder.fileDate != null)
            holder.fileDate.setText(timeAndDate);

        // Both branches set a style on every bind, because a recycled holder keeps whatever look
        // its previous item left on it.
        if (file.isSelected) {
            listener.applySelectedStyle(holder);
        } else {
            listener.applyDefaultStyle(holder);
        }

        if (holder.fileIcon != null)
            holder.fileIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_audio_item));

        // The lambdas capture the AudioFile object rather than the position, so a click reports
        // the item this holder was bound to.
        holder.fileLayout.setOnLongClickListener(v -> onFileLongClick(file, holder, v));
        holder.fileLayout.setOnClickListener(v -> onFileClick(file, holder, v));
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // The preference is read only when a new holder is created, and an unset value selects the
        // list layout. Holders that already exist keep their old layout, so a switch between list
        // and grid shows fully only once the adapter builds fresh holders.
        if (AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_file_grid_simple_list, null);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_file_grid_medium, null);

        return new AudioViewHolder(view);
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView fileText;
        public AppCompatTextView fileName;
        public AppCompatTextView fileDate;
        public NeumorphCardView fileCard;
        public LinearLayout fileLayout;

        public AppCompatImageView fileIcon;

        public AudioViewHolder(View itemView) {
            super(itemView);

            fileText = itemView.findViewById(R.id.tvFileText);
            fileName = itemView.findViewById(R.id.tvFileName);
            fileDate = itemView.findViewById(R.id.tvFileDate);
            fileCard = itemView.findViewById(R.id.ncvMySavedFileItem);
            fileLayout = itemView.findViewById(R.id.llMySavedFileItem);
            fileIcon = itemView.findViewById(R.id.ivFileIcon);

        }
    }

    /**
     * The list is kept without copying.
     */
    public void setFiles(List<AudioFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

}
