/*
 * Closes the dialog, then finishes the main activity when one of its buttons is clicked.
 */
package tiff.viewer.listeners;

import android.content.DialogInterface;

import tiff.viewer.MainActivity;

public class ExitOnClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    // Called when the dialog is clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dismissed before finish so the dialog is not left attached to a finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
