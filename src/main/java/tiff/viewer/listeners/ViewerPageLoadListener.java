/*
 * Acts as the ConvertTask callback, holding the viewer activity it was built with.
 */
package tiff.viewer.listeners;

import app.task.ConvertTask;
import tiff.viewer.ViewerActivity;

public class ViewerPageLoadListener implements ConvertTask.ConvertCallback {

    public final ViewerActivity activity;

    public ViewerPageLoadListener(ViewerActivity activity) {
        this.activity = activity;
    }
}
