/*
 * Lists recently opened files in a RecyclerView, showing each file's name and text content in the
 * reverse of the order the list arrives in. A tap on a row opens the file and a long press goes to
 * the listener. The edit icon renames or opens the file depending on selectionMode. Styling for
 * selected and unselected rows is left to the FileItemListener, and every handler looks the item
 * up by the position captured when the row was bound.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.RecentFilesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import soup.neumorphism.NeumorphCardView;

import app.listener.FileItemListener;
import app.db.entity.RecentFile;

public class RecentFilesAdapter extends RecyclerView.Adapter<RecentFilesAdapter.RecentFileViewHolder> {

    private final FileItemListener listener;

    /**
     * Read only by onEditClick; it does not change what taps on the row itself do.
     */
    public Boolean selectionMode = false;

    public List<RecentFile> items = new ArrayList<>();

    /**
     * setItems runs before the listener is set; it only notifies observers, so the still-unset
     * listener is not used at that point.
     */
    public RecentFilesAdapter(RecentFilesActivity activity, List<RecentFile> items, FileItemListener listener) {
        setItems(items);
        this.listener = listener;
    }

    private boolean onItemLongPress(int position, RecentFileViewHolder holder, View view){
        listener.onItemLongClick(items.get(position), holder);
        return true;
    }
    private void onItemClick(int position, RecentFileViewHolder holder, View view){
        listener.onItemOpen(items.get(position), holder);
    }
    /**
     * When selectionMode is set, the edit icon opens the file instead of renaming it.
     */
    private void onEditClick(int position, RecentFileViewHolder holder, View view){
        if (!selectionMode)
            listener.onItemRename(items.get(position), holder);
        else
            listener.onItemOpen(items.get(position), holder);
    }

    @Override
    public void onBindViewHolder(RecentFileViewHolder holder, int position) {

        RecentFile item = items.get(position);

        holder.fileName.setText(item.fileName);
        holder.fileText.setText(item.fileData);

        // Both style branches run on every bind, so a recycled row drops the look of its previous
        // item.
        if (item.isSelected) {
            listener.applySelectedStyle(holder);
        } else {
            listener.applyNormalStyle(holder);
        }

        holder.itemView.setOnLongClickListener(v -> onItemLongPress(position, holder, v));
        holder.itemView.setOnClickListener(v -> onItemClick(position, holder, v));
        // Only taps are wired on the edit icon; long presses on it do not reach onItemLongPress.
        holder.editIcon.setOnClickListener(v -> onEditClick(position, holder, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecentFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resent_file, null);
        return new RecentFileViewHolder(view);
    }

    public static class RecentFileViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView fileName;
        public AppCompatTextView fileText;
        public AppCompatImageView editIcon;
        public NeumorphCardView fileCard;

        public RecentFileViewHolder(View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.tvFileName);
            fileText = itemView.findViewById(R.id.tvFileText);
            editIcon = itemView.findViewById(R.id.ivEditFile);
            fileCard = itemView.findViewById(R.id.ncvFileItem);

        }
    }

    public void setItems(List<RecentFile> items) {
        // Reverses the caller's list in place: a list [a, b, c] ends up as [c, b, a] both here and
        // for the caller. A null argument throws NullPointerException.
        Collections.reverse(items);
        this.items = items;
        notifyDataSetChanged();
    }
}
