/*
 * Reads a TIFF's page count in the background, then rebuilds ViewerActivity's page navigation and
 * starts decoding the first page. onPreExecute hides the container and shows the progress bar.
 * doInBackground runs a bounds-only decode from the Uri, or from the File when the Uri is null,
 * and stores the directory count. onPostExecute restores the views, fills the page list, enables
 * the spinner and buttons, and calls ViewerActivity.decodePage for page 0, or shows the error.
 * Nothing on screen changes when the activity is gone or finishing.
 */
package app.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

import tiff.viewer.R;
import tiff.viewer.ViewerActivity;

public class PageCountTask extends AsyncTask<Void, Void, PageCountTask.PageCountResult> {
    public final WeakReference<ViewerActivity> activityRef;
    public final Uri uri;
    public final File file;
    public final PageCountCallback callback;

    public PageCountTask(ViewerActivity context, Uri uri, File file, PageCountCallback callback) {
        activityRef = new WeakReference<>(context);
        this.uri = uri;
        this.file = file;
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
    public PageCountResult doInBackground(Void... params) {
        PageCountResult result = new PageCountResult();
        result.success = false;
        ViewerActivity context = activityRef.get();

        try {
            TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
            // Only the header is read, so outDirectoryCount is filled without decoding any page.
            options.inJustDecodeBounds = true;

            if (uri != null) {
                ParcelFileDescriptor pfd = context.getContentResolver().
                        openFileDescriptor(uri, "r");
                if (pfd == null) {
                    throw new IOException(
                            context.getString(R.string.error_cannot_open_file));
                }

                // The descriptor is closed whether decoding succeeds or throws.
                try {
                    TiffBitmapFactory.decodeFD(pfd.getFd(), options);
                } finally {
                    pfd.close();
                }
            } else {
                TiffBitmapFactory.decodeFile(file, options);
            }

            // A count of 0 passes this check; only negative values are reported as an open
            // failure.
            if (options.outDirectoryCount > -1) {
                result.success = true;
                // With 0 pages the list stays empty, but decodePage is still asked for page 0.
                result.pageCount = options.outDirectoryCount;
            } else {
                throw new IOException(context.getString(R.string.error_cannot_open_file));
            }
        } catch (IOException e) {
            // The exception's message is later shown through activity.showError.
            result.errorMessage = e.getMessage();
        } catch (CantOpenFileException | DecodeTiffException | NotEnoughtMemoryException e) {
            result.errorMessage = e.getMessage();
        }

        return result;
    }

    @Override
    public void onPostExecute(PageCountResult result) {
        super.onPostExecute(result);
        ViewerActivity activity = activityRef.get();
        if (activity != null) {
            if (!activity.isFinishing()) {
                if (result.success) {
                    activity.container.setVisibility(View.VISIBLE);
                }

                activity.progressBar.setVisibility(View.GONE);
            } else {
                return;
            }
        } else {
            return;
        }

        if (result.success) {
            ViewerActivity viewer = activity;
            int pageCount = result.pageCount;
            // Cleared first so loading another document replaces the list rather than appending to
            // it.
            viewer.pageNumbers.clear();
            int i = 0;
            // Fills one-based labels: a pageCount of 3 gives 1, 2, 3, while page indexes stay
            // zero-based.
            while (i < pageCount) {
                i++;
                viewer.pageNumbers.add(i);
            }
            // Tells the spinner's adapter the list changed before the selection is reset to the
            // first label.
            viewer.pageAdapter.notifyDataSetChanged();
            viewer.pageSpinner.setSelection(0);
            viewer.pageSpinner.setEnabled(true);
            viewer.prevButton.setEnabled(true);
            viewer.nextButton.setEnabled(true);
            ViewerActivity target = activity;
            // currentPage is set before decodePage so navigation starts from the first page.
            target.currentPage = 0;
            ViewerActivity.decodePage(target, 0);
        } else {
            activity.showError(result.errorMessage);
        }
    }

    public interface PageCountCallback {
        /**
         * Receives a DocumentResult holding an error text and a page count.
         */
        void onDocumentLoaded(DocumentResult result);

        class DocumentResult {
            public String error;
            public int numberOfPages;
        }
    }

    /**
     * Carries the page count or the failure message from the background thread to onPostExecute.
     */
    public static class PageCountResult {
        public boolean success;
        public String errorMessage;
        public int pageCount;
    }
}
