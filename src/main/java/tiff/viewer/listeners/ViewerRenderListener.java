/*
 * Acts as the LoadPageTask page callback, holding the viewer activity it was built with.
 */
package tiff.viewer.listeners;

import app.task.LoadPageTask;
import tiff.viewer.ViewerActivity;

public class ViewerRenderListener implements LoadPageTask.PageCallback {

    public final ViewerActivity activity;

    public ViewerRenderListener(ViewerActivity activity) {
        this.activity = activity;
    }
}
