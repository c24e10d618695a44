package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.list.DividerDecoration;
import app.list.FileComparator;
import model.FileItem;

/**
 * File, list and storage helpers shared by the activities and tasks.
 */
public class FileUtils {

    /**
     * Appends one FileItem per file; a folder gets the extension "1".
     */
    public static void addFileItems(File[] files, List<FileItem> out) {
        for (File file : files) {
            FileItem item = new FileItem();
            item.name = file.getName();
            item.path = file.getAbsolutePath();
            item.size = file.length();
            item.dateModified = file.lastModified();
            item.isFolder = file.isDirectory();
            item.dimmed = file.isHidden();
            if (item.isFolder) {
                // A folder has no dot-derived extension and gets "1" in its place. It also gets no
                // sizeText.
                item.extension = "1";
            } else {
                int dot = item.name.lastIndexOf('.');
                // The extension keeps its dot, so "scan.tif" gives ".tif" and a name without a dot
                // gives "". A name that starts with its only dot, such as ".nomedia", is all
                // extension.
                item.extension = dot < 0 ? "" : item.name.substring(dot);
                item.sizeText = readableSize(item.size);
            }
            out.add(item);
        }
    }

    /**
     * Under 1024 the exact byte count is shown; for example 1023 gives "1023 B".
     */
    private static String readableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Worked example: 1536 bytes is 1.5 KB and gives "1.5 KB". The loop stops at TB, so 2^50
        // bytes gives "1024.0 TB".
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a period whatever the device locale is.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Deletes everything inside folder, depth first, and adds each removed path to deleted; the
     * folder itself stays.
     */
    public static void deleteContents(String folder, ArrayList<String> deleted) {
        // listFiles returns null when folder is not a readable directory, and then nothing is
        // deleted or recorded.
        File[] children = new File(folder).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory is emptied before its own delete, because File.delete fails on a
                // non-empty directory. A delete that fails is not recorded, and the loop goes on.
                deleteContents(child.getAbsolutePath(), deleted);
            }
            if (child.delete()) {
                deleted.add(child.getAbsolutePath());
            }
        }
    }

    /**
     * Lays the recycler out as a divided vertical "list" or as a "grid".
     */
    public static void setUpRecyclerView(Context context, RecyclerView recyclerView, String mode) {
        if ("grid".equals(mode)) {
            // The grid has 3 columns and no divider.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerDecoration(context));
        }
    }

    /**
     * The absolute path of the device's primary shared storage.
     */
    public static String getStorageRoot(Context context, boolean removable) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Sorts list in place: order 0/1 by name, 2/3 by date, 4/5 by size, even ascending and odd
     * descending; foldersFirst keeps folders before files.
     */
    public static List<FileItem> sortItems(List<FileItem> list, int order, final boolean foldersFirst) {
        // order / 2 picks the field. For example, order 3 picks "lastModified" and sorts
        // descending. An order outside 0..5 throws ArrayIndexOutOfBoundsException.
        String[] fields = {"name", "lastModified", "sizeBytes"};
        Comparator<FileItem> byField = new FileComparator(fields[order / 2]);
        final Comparator<FileItem> sorting = order % 2 == 0 ? byField : Collections.reverseOrder(byField);
        Collections.sort(list, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem first, FileItem second) {
                // The folder test runs before the field comparator, so folders stay first even in
                // descending order. Collections.sort is stable, so ties keep their input order.
                if (foldersFirst && first.isFolder != second.isFolder) {
                    return first.isFolder ? -1 : 1;
                }
                return sorting.compare(first, second);
            }
        });
        return list;
    }

    /**
     * The name to show for an opened document: its display name for a content URI, its last path
     * segment for a file URI, else "".
     */
    public static String getDisplayName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null cursor, a cursor with no rows or a null name all fall through to "".
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getLastPathSegment() != null) {
            return uri.getLastPathSegment();
        }
        return "";
    }
}
