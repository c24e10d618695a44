/*
 * Scrolls the converted-files activity's breadcrumb bar fully to its right end when run.
 */
package tiff.viewer.listeners;

import android.view.View;

import tiff.viewer.ConvertedFilesActivity;

public class ScrollToBottomTask implements Runnable {

    public final ConvertedFilesActivity activity;

    public ScrollToBottomTask(ConvertedFilesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {


        // FOCUS_RIGHT jumps to the far end, showing the last entries.
        activity.breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
    }
}
