/*
 * Finds every .tif or .tiff file under rootPath off the main thread and loads the results into the
 * activity's list. onPreExecute shows the progress bar and empties the list. doInBackground walks
 * the folder tree into foundFiles. onPostExecute clears the item and adapter lists, builds
 * FileItems through FileUtils.addFileItems, and shows either the list or the empty view. The
 * activity is held through a WeakReference, and both UI steps return early if it is gone or
 * finishing.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import ui.explorer.FileAdapter;
import model.FileItem;
import tiff.viewer.MainActivity;

public class CollectTask extends AsyncTask<Void, Void, Void> {
    public final WeakReference<MainActivity> activityRef;
    public final String rootPath;
    public final List<FileItem> items;
    public final FileAdapter adapter;

    /**
     * Only doInBackground writes this list, and onPostExecute reads it after the background work
     * has ended.
     */
    public final ArrayList<File> foundFiles = new ArrayList<>();
    /**
     * Directories pass so that collectImages can descend into them. Files pass only on a
     * case-insensitive extension match, so "SCAN.TIF" is accepted.
     */
    public final FileFilter imageFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            } else if (file.isFile()) {
                String name = file.getName().toLowerCase();
                return name.endsWith(".tiff") ||
                        name.endsWith(".tif");
            }
            // Entries that are neither a regular file nor a directory are rejected.
            return false;
        }
    };

    public CollectTask(MainActivity ctx, String rootPath, List<FileItem> items, FileAdapter adapter) {
        this.activityRef = new WeakReference<>(ctx);
        this.rootPath = rootPath;
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        MainActivity act = this.activityRef.get();
        if (act == null || act.isFinishing()) {
            return;
        }

        act.progressBar.setVisibility(View.VISIBLE);
        act.noFileView.setVisibility(View.GONE);
        act.recyclerView.setVisibility(View.GONE);
        // Emptying the list before the scan hides stale rows while the progress bar spins.
        this.items.clear();
        this.adapter.notifyDataSetChanged();
    }


    @Override
    public Void doInBackground(Void[] objects) {
        this.collectImages(new File(this.rootPath), foundFiles);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        MainActivity act = this.activityRef.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        act.progressBar.setVisibility(View.GONE);

        File[] result = this.foundFiles.toArray(new File[0]);
        // All adapter lists and cached holders are emptied before the new items go in, so no old
        // row remains.
        this.items.clear();
        this.adapter.items.clear();
        this.adapter.filteredItems.clear();
        this.adapter.viewHolders.clear();
        this.adapter.notifyDataSetChanged();
        // addFileItems fills items from the found files, and the second notify shows them.
        FileUtils.addFileItems(result, this.items);
        this.adapter.notifyDataSetChanged();

        // An empty result shows noFileView and leaves the list hidden.
        if (this.items.size() == 0) {
            act.noFileView.setVisibility(View.VISIBLE);
        } else {
            act.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depth-first recursion, one call per folder level. A null from listFiles, for example on an
     * unreadable folder, ends that branch just as an empty folder does.
     */
    public final void collectImages(final File dir, final ArrayList<File> found) {
        File[] containingImages = dir.listFiles(imageFilter);
        if (containingImages == null || containingImages.length <= 0) {
            return;
        }
        for (File child : containingImages) {
            if (child.isDirectory()) {
                this.collectImages(child, found);
            } else {
                found.add(child);
            }
        }
    }
}
