/*
 * Narrows the adapter's full items list to entries whose name contains the constraint, ignoring
 * case. Matching runs in performFiltering off the main thread, and publishResults swaps the list
 * into adapter.filteredItems and refreshes the rows.
 */
package ui.explorer;

import android.widget.Filter;

import model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileAdapterFilter extends Filter {
    public final FileAdapter adapter;

    public FileAdapterFilter(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        String pattern = constraint.toString();
        List<FileItem> filtered;
        if (pattern.isEmpty()) {
            // An empty constraint reuses the full items list object rather than a copy.
            filtered = adapter.items;
        } else {
            final List<FileItem> filteredList = new ArrayList<>();
            for (FileItem item : adapter.items) {
                // Both sides are lowercased, so "Scan" matches "old_scan.tif".
                if (item.name.toLowerCase().contains(pattern.toLowerCase())) {
                    filteredList.add(item);
                }
            }

            filtered = filteredList;
        }

        // filteredItems is assigned only in publishResults, on the main thread.
        final FilterResults filterResults = new FilterResults();
        filterResults.values = filtered;
        filterResults.count = filtered.size();
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (List<FileItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}
