/*
 * Adapter that shows FileItems as list or grid rows, tracks a multi-selection, and filters rows by
 * name through FileAdapterFilter. items holds the full list and filteredItems the rows on screen.
 * Adapter positions, selection keys and the viewHolders map all index filteredItems, so they
 * change meaning whenever a filter is published. Row, long and checkbox clicks are forwarded to
 * OnItemClickListener with the holder's adapter position.
 */
package ui.explorer;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.FileItem;
import tiff.viewer.R;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final LayoutInflater inflater;
    /**
     * Keyed by position in filteredItems; a missing key counts as unselected.
     */
    public final SparseBooleanArray selectedItems;
    /**
     * Last holder bound at each position, letting clearSelection reset rows on screen without a
     * rebind.
     */
    public final SparseArray<FileViewHolder> viewHolders;
    public final DateFormat dateFormat;
    public final Context context;

    public List<FileItem> items;
    public List<FileItem> filteredItems;
    public OnItemClickListener listener;

    /**
     * Picks the inflated layout and decides whether the date view is looked up and filled.
     */
    public boolean listMode;

    public boolean selectionMode = false;

    public FileAdapter(Context context, List<FileItem> items, boolean isListMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        // Starts as the same list object as items, so every entry shows until a filter is
        // published.
        filteredItems = items;
        listMode = isListMode;
        selectedItems = new SparseBooleanArray();
        viewHolders = new SparseArray<>();
        dateFormat = DateFormat.getDateInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layoutId = listMode ? R.layout.explorer_item_list : R.layout.explorer_item_grid;
        final View item = inflater.inflate(layoutId, parent, false);
        return new FileViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        final FileItem item = filteredItems.get(position);
        viewHolder.nameView.setText(item.name);
        viewHolder.sizeView.setText(item.sizeText);

        if (listMode) {
            Date modified = new Date(item.dateModified);
            viewHolder.dateView.setText(dateFormat.format(modified));
        }

        // Folders carry the extension "1"; extensions not listed here leave the icon unchanged.
        switch (item.extension) {
            // "1" marks a directory
            case "1":
                viewHolder.icon.setImageResource(R.drawable.ic_type_folder);
                break;
            case ".tif":
            case ".tiff":
                viewHolder.icon.setImageResource(R.drawable.ic_type_tiff);
                break;
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".webp":
                // Glide loads the image file itself as the thumbnail asynchronously, with the
                // generic image icon as placeholder and on error.
                Glide.with(context).load(item.path)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_type_image)
                                .error(R.drawable.ic_type_image))
                        .into(viewHolder.icon);
                break;
        }

        // Read once and used for both the checkbox and the activated state, so the two always
        // agree.
        boolean isSelected = selectedItems.get(position, false);
        if (viewHolder.checkBox != null) {
            if (selectionMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                // Unchecked as well as hidden, so a recycled row does not carry a tick into
                // selection mode later.
                viewHolder.checkBox.setChecked(false);
            }
        }

        viewHolder.itemView.setActivated(isSelected);
        // Dimmed entries are drawn at half opacity; all others are fully opaque.
        viewHolder.itemView.setAlpha(item.dimmed ? 0.5f : 1);

        viewHolders.put(position, viewHolder);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new FileAdapterFilter(this);
    }

    public void clearSelection() {
        // Resets the look of each selected row that still has a recorded holder, then drops every
        // key.
        for (int i = 0; i < getSelectedCount(); i++) {
            int key = selectedItems.keyAt(i);
            FileViewHolder viewHolder = viewHolders.get(key);
            if (viewHolder != null) {
                viewHolder.itemView.setActivated(false);
                if (viewHolder.checkBox != null) {
                    viewHolder.checkBox.setChecked(false);
                }
            }
        }

        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<FileItem> getSelectedItems() {
        List<FileItem> items = new ArrayList<>();
        int count = selectedItems.size();
        for (int i = 0; i < count; i++) {
            int key = selectedItems.keyAt(i);
            // Keys are positions in filteredItems, so the returned items follow the current
            // filter, in ascending position order.
            items.add(filteredItems.get(key));
        }

        return items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * An inner class, so its views and click handlers read the adapter's listMode and listener.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.file_icon);
            nameView = itemView.findViewById(R.id.file_name);
            sizeView = itemView.findViewById(R.id.file_size);
            checkBox = itemView.findViewById(R.id.chk);
            if (listMode) {
                // Only the list layout has a date view; in grid mode dateView stays null, and
                // binding never touches it since it checks listMode too.
                dateView = itemView.findViewById(R.id.last_modified);
            }

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            if (checkBox != null) {
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // forward checkbox clicks to the item click listener
                        listener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                // Returns the listener's answer, so the listener decides whether the long click is
                // consumed.
                return listener.onItemLongClick(view, getAdapterPosition());
            }

            return false;
        }
    }
}
