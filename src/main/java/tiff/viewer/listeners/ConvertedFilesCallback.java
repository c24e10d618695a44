/*
 * Acts as the DeleteTask host, keeping the converted-files activity it was built with for the task
 * to use.
 */
package tiff.viewer.listeners;

import app.task.DeleteTask;
import tiff.viewer.ConvertedFilesActivity;

public class ConvertedFilesCallback implements DeleteTask.TaskHost {

    public final ConvertedFilesActivity activity;

    public ConvertedFilesCallback(ConvertedFilesActivity activity) {
        this.activity = activity;
    }
}
