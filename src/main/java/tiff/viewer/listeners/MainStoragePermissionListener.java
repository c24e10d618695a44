/*
 * Asks the system for read access to external storage for the main activity when a dialog button
 * is clicked; the answer reaches the activity's permission-result callback.
 */
package tiff.viewer.listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import tiff.viewer.MainActivity;

public class MainStoragePermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    /**
     * Returned with the permission result so the activity can match it to this request.
     */
    public final int requestCode;

    public MainStoragePermissionListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    // Called when the dialog is clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {

        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }
}
