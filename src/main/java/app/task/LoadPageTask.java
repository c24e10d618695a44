/*
 * Decodes one TIFF page in the background and shows it in ViewerActivity. onPreExecute hides the
 * page container and shows the progress bar. doInBackground decodes page directoryNumber from the
 * Uri, or from the File when the Uri is null, into a PageResult. onPostExecute restores the views,
 * then hands the bitmap or the error text to the ViewerRenderListener's activity. The activity is
 * held weakly, and all UI work is skipped once it is gone or finishing.
 */
package app.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;

import tiff.viewer.listeners.ViewerRenderListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

import tiff.viewer.R;
import tiff.viewer.ViewerActivity;

public class LoadPageTask extends AsyncTask<Void, Void, LoadPageTask.PageResult> {
    public final WeakReference<ViewerActivity> activityRef;
    public final Uri uri;
    public final File file;
    /**
     * Zero-based index of the page to decode.
     */
    public final int directoryNumber;
    public final PageCallback callback;

    public LoadPageTask(ViewerActivity context, Uri uri, File file, int directoryNumber,
                 PageCallback callback) {
        activityRef = new WeakReference<>(context);
        this.uri = uri;
        this.file = file;
        this.directoryNumber = directoryNumber;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ViewerActivity activity = activityRef.get();
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.container.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public PageResult doInBackground(Void... params) {
        PageResult result = new PageResult();
        // Stays false unless decoding returns; any caught exception leaves it false with
        // errorMessage filled in.
        result.success = false;
        ViewerActivity context = activityRef.get();

        try {
            TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
            options.inDirectoryNumber = directoryNumber;
            options.inJustDecodeBounds = false;
            // Sets the memory limit the decoder is given for this page.
            options.inAvailableMemory = 1024000000L;
            Bitmap bitmap;

            if (uri != null) {
                ParcelFileDescriptor pfd = context.getContentResolver().
                        openFileDescriptor(uri, "r");
                if (pfd == null) {
                    throw new IOException(
                            context.getString(R.string.error_cannot_open_file));
                }

                // The descriptor is closed whether decoding succeeds or throws.
                try {
                    bitmap = TiffBitmapFactory.decodeFD(pfd.getFd(), options);
                } finally {
                    pfd.close();
                }
            } else {
                bitmap = TiffBitmapFactory.decodeFile(file, options);
            }

            result.success = true;
            result.bitmap = bitmap;
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        } catch (CantOpenFileException | DecodeTiffException | NotEnoughtMemoryException e) {
            result.errorMessage = e.getMessage();
        }

        return result;
    }

    @Override
    public void onPostExecute(PageResult result) {
        super.onPostExecute(result);
        ViewerActivity activity = activityRef.get();
        if (activity != null) {
            if (!activity.isFinishing()) {
                if (result.success) {
                    // The container is shown again only on success, while the progress bar is
                    // hidden in both cases.
                    activity.container.setVisibility(View.VISIBLE);
                }

                activity.progressBar.setVisibility(View.GONE);
            } else {
                // Returning here means a finishing or collected activity never receives the bitmap
                // or the error.
                return;
            }
        } else {
            return;
        }

        // The callback must be a ViewerRenderListener, or this cast throws.
        ViewerRenderListener handler = (ViewerRenderListener) callback;
        if (result.success) {
            // The bitmap goes to the image view of the handler's activity, which is reached
            // separately from activityRef.
            handler.activity.imageView.setImageBitmap(result.bitmap);
        } else {
            handler.activity.showError(result.errorMessage);
        }
    }

    public interface PageCallback {
    }

    /**
     * Carries the decoded bitmap or the failure message from the background thread to
     * onPostExecute.
     */
    public static class PageResult {
        public boolean success;
        public String errorMessage;
        public Bitmap bitmap;
    }
}
