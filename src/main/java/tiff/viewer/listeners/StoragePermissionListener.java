/*
 * Requests read and write external-storage permission for the converted-files activity when a
 * dialog button is clicked; the answer returns to that activity's permission callback.
 */
package tiff.viewer.listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import tiff.viewer.ConvertedFilesActivity;

public class StoragePermissionListener implements DialogInterface.OnClickListener {

    public final ConvertedFilesActivity activity;

    /**
     * Returned with the permission result so the activity can match it to this request.
     */
    public final int requestCode;

    public StoragePermissionListener(ConvertedFilesActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    // Called when the dialog is clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Unlike the main activity's listener, this asks for write access too, in the same
        // request.
        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
