/*
 * Runs the delete of the chosen files once the user confirms. The click closes the dialog, ends
 * selection mode, builds the shared progress dialog on first use, cancels a delete task that is
 * still running, then starts a new DeleteTask with the files, that dialog and a fresh callback.
 */
package tiff.viewer.listeners;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.List;

import app.task.DeleteTask;
import tiff.viewer.ConvertedFilesActivity;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final ConvertedFilesActivity activity;

    /**
     * Raw list of the files to delete, passed unchanged to the DeleteTask.
     */
    public final List selectedFiles;

    public DeleteConfirmListener(ConvertedFilesActivity activity, List selectedFiles) {
        this.activity = activity;
        this.selectedFiles = selectedFiles;
    }

    // Called when the dialog is clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // Clear selected files
        this.activity.selection.finishActionMode();

        // Call the delete operation
        // Set up the progress dialog, if needed
        if (activity.taskDialog == null) {
            // Built once and kept on the activity, so later deletes reuse it: a horizontal 0 to
            // 100 bar that the back key cannot cancel.
            activity.taskDialog = new ProgressDialog(activity);
            activity.taskDialog.setMax(100);
            activity.taskDialog.setProgress(0);
            activity.taskDialog.setCancelable(false);
            activity.taskDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // Clear any existing task
        if (activity.deleteTask != null &&
                activity.deleteTask.getStatus() == AsyncTask.Status.RUNNING)
            activity.deleteTask.cancel(true);

        // Create a callback
        final ConvertedFilesCallback callback = new ConvertedFilesCallback(activity);

        // Create and start the task
        activity.taskDialog.show();
        // Replacing the activity's reference means the next confirm can cancel only this newest
        // task.
        activity.deleteTask = new DeleteTask(activity,
                selectedFiles, activity.taskDialog, callback);
        activity.deleteTask.execute();
    }
}
