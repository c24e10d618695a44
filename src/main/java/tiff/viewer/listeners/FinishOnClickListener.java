/*
 * Finishes the converted-files activity when a dialog button is clicked.
 */
package tiff.viewer.listeners;

import android.content.DialogInterface;

import tiff.viewer.ConvertedFilesActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final ConvertedFilesActivity activity;

    public FinishOnClickListener(ConvertedFilesActivity activity) {
        this.activity = activity;
    }

    // Called when the dialog is clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The which argument is ignored, so every button bound to this listener closes the screen.
        activity.finish();
    }
}
