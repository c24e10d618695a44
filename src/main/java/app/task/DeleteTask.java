/*
 * Deletes a list of FileItems in the background and shows progress in a ProgressDialog. Files are
 * deleted directly. For folders, FileUtils.deleteContents removes the contents first, then the
 * folder itself is deleted. The removed paths are then reported to the media store, and a count
 * message is built. onPostExecute casts host to ConvertedFilesCallback, closes the task dialog,
 * shows the message in a toast and reloads the activity's files. Any exception stops the work, and
 * its message becomes the result.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import tiff.viewer.listeners.ConvertedFilesCallback;
import model.FileItem;
import tiff.viewer.R;

public class DeleteTask extends AsyncTask<Void, Integer, DeleteTask.Result> {
    public final WeakReference<Context> contextRef;
    public final List<FileItem> items;
    public final ProgressDialog progressDialog;
    /**
     * host must be a ConvertedFilesCallback, because onPostExecute casts it to one.
     */
    public final TaskHost host;

    public static class Result {
        public String message;
    }

    public DeleteTask(Context context, List<FileItem> items, ProgressDialog progressDialog, TaskHost host) {
        this.contextRef = new WeakReference<>(context);
        this.items = items;
        this.progressDialog = progressDialog;
        this.host = host;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setProgress(0);
    }

    @Override
    public DeleteTask.Result doInBackground(Void... params) {
        Result feedback = new Result();
        int itemCount = this.items.size();
        int successFiles = 0;
        // This is the percent per item. For example, 4 items give 25f, so the bar reads round(3 *
        // 25) = 75 after the third item. With zero items the float division gives Infinity without
        // throwing, and the loop never runs.
        float progressStep = 100f / itemCount;
        try {
            ArrayList<String> deletedFiles = new ArrayList<>();
            int index = 0;
            while (index < itemCount) {
                FileItem item = this.items.get(index);
                File file = new File(item.path);
                if (file.isFile()) {
                    // A failed delete neither records the path nor counts the file.
                    if (file.delete()) {
                        deletedFiles.add(item.path);
                        successFiles++;
                    }
                }
                if (file.isDirectory()) {
                    // Deletes the folder's contents and collects the removed paths
                    FileUtils.deleteContents(item.path, deletedFiles);
                    // The folder counts as one success only if it can itself be deleted after its
                    // contents. Paths removed from inside it are collected but not counted.
                    if (new File(item.path).delete()) successFiles++;
                }
                // The last item publishes exactly 100 instead of relying on the rounded float
                // product.
                if (++index == itemCount) {
                    this.publishProgress(100);
                } else {
                    this.publishProgress(Math.round(index * progressStep));
                }
            }
            // Below Q, MediaStore rows whose DATA column matches each removed path are deleted in
            // one batch on the "media" authority. From Q on, the paths are scanned instead, so the
            // scanner notices they are gone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = contextRef.get().getContentResolver();
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                Uri mediaUri = MediaStore.Files.getContentUri("external");
                for (String file : deletedFiles) {
                    operations.add(ContentProviderOperation.newDelete(mediaUri)
                            .withSelection(MediaStore.Files.FileColumns.DATA + " =? ", new String[]{file})
                            .build());
                }
                contentResolver.applyBatch("media", operations);
            } else {
                String[] paths = new String[deletedFiles.size()];
                MediaScannerConnection.scanFile(contextRef.get(), deletedFiles.toArray(paths), null, null);
            }

            Context context = contextRef.get();
            // The message is formatted with the success count and the number of requested items.
            feedback.message = context.getString(R.string.deleted_files_count, successFiles, itemCount);
        } catch (Exception e) {
            // A failure at any step, including the media update, replaces the count message with
            // the exception's message.
            feedback.message = e.getMessage();
        }
        return feedback;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a percentage from 0 to 100.
        int progress = values[0];
        this.progressDialog.setProgress(progress);
    }

    @Override
    public void onPostExecute(DeleteTask.Result result) {
        super.onPostExecute(result);
        final ConvertedFilesCallback host = (ConvertedFilesCallback) this.host;
        host.activity.taskDialog.dismiss();
        Toast.makeText(host.activity, result.message, Toast.LENGTH_SHORT).show();
        // After this line, filteredItems and items refer to the same list object before the
        // reload.
        host.activity.adapter.filteredItems = host.activity.adapter.items;
        host.activity.reloadFiles();
    }

    /**
     * A marker interface with no methods; the real host type is fixed by the cast in
     * onPostExecute.
     */
    public interface TaskHost {

    }
}
