/*
 * Shows saved text files in a RecyclerView, one row per SavedFileEntity, from a list held by
 * reference. The row layout, either a simple list or a medium grid, is chosen from a stored
 * preference when each holder is created. Binding fills the name, the content and a formatted
 * date. Row styling and both kinds of click go to the TextFileListener, so the adapter never
 * changes isSelected itself.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.MyFileActivity;
import com.common.module.storage.AppPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.listener.TextFileListener;

import soup.neumorphism.NeumorphCardView;

import app.db.entity.SavedFileEntity;

public class TextFilesAdapter extends RecyclerView.Adapter<TextFilesAdapter.TextFileViewHolder> {

    private final TextFileListener listener;

    public Boolean selectionMode = false;

    public List<SavedFileEntity> files;
    private final MyFileActivity activity;

    /**
     * The list is stored without a null check, and getItemCount calls size() on it.
     */
    public TextFilesAdapter(MyFileActivity activity, List<SavedFileEntity> files, TextFileListener listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    private boolean onFileLongClick(SavedFileEntity file, TextFileViewHolder holder, View view) {
        listener.onItemLongClick(file, holder);
        return true;
    }

    private void onFileClick(SavedFileEntity file, TextFileViewHolder holder, View view) {
        listener.onItemClick(file, holder);
    }

    @Override
    public void onBindViewHolder(TextFileViewHolder holder, int position) {

        SavedFileEntity file = files.get(position);

        holder.fileName.setText(file.fileName);
        holder.fileText.setText(file.fileContent);

        // file.date is a string and must hold a decimal count of milliseconds since the epoch; a
        // non-numeric value makes Long.parseLong throw NumberFormatException during binding. The
        // output is a 12-hour time with an AM/PM marker, followed by the day, the short month name
        // and the year.
        String timeAndDate = new SimpleDateFormat("hh:mm:ss a dd MMM yyyy")
                .format(new Date(Long.parseLong(file.date)));
        // Only the date view is null-checked, so a layout may leave it out; the name, text and
        // layout views must be present.
        if (holder.fileDate != null)
            holder.fileDate.setText(timeAndDate);

        // Selected rows get the listener's light style. Both branches run on every bind, so a
        // recycled holder never keeps a previous item's look.
        if (file.isSelected) {
            listener.applyLightStyle(holder);
        } else {
            listener.applyDefaultStyle(holder);
        }

        // Captures the entity itself, so the callbacks receive the item bound to this holder even
        // if positions shift later.
        holder.fileLayout.setOnLongClickListener(v -> onFileLongClick(file, holder, v));
        holder.fileLayout.setOnClickListener(v -> onFileClick(file, holder, v));
    }

    @Override
    public TextFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Read only when a holder is created, and an unset value selects the list layout. Existing
        // holders keep their layout until the adapter builds new ones.
        if (AppPref.getInstance(activity).getValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_file_grid_simple_list, null);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_file_grid_medium, null);

        return new TextFileViewHolder(view);
    }

    public static class TextFileViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView fileText;
        public AppCompatTextView fileName;
        public AppCompatTextView fileDate;
        public NeumorphCardView fileCard;
        public LinearLayout fileLayout;

        public TextFileViewHolder(View itemView) {
            super(itemView);

            fileText = itemView.findViewById(R.id.tvFileText);
            fileName = itemView.findViewById(R.id.tvFileName);
            fileDate = itemView.findViewById(R.id.tvFileDate);
            fileCard = itemView.findViewById(R.id.ncvMySavedFileItem);
            fileLayout = itemView.findViewById(R.id.llMySavedFileItem);

        }
    }

    /**
     * The list is kept without copying.
     */
    public void setFiles(List<SavedFileEntity> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

}
