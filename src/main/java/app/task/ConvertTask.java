/*
 * Converts one page or every page of a TIFF, read from a content Uri when one is given or else
 * from a File, into JPEG, PNG or WebP files named page_N in the output directory. onPreExecute
 * resets the supplied progress dialog. doInBackground decodes and compresses each page and
 * publishes percentages, which onProgressUpdate writes to that dialog. onPostExecute dismisses the
 * activity's dialog, then either opens ConvertedFilesActivity on the output directory or shows the
 * error in a toast. Open, decode and write failures are caught and carried back in a ConvertResult
 * instead of being thrown.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import tiff.viewer.listeners.ViewerPageLoadListener;
import app.list.ImageFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

import tiff.viewer.ConvertedFilesActivity;
import tiff.viewer.R;

public class ConvertTask extends AsyncTask<Void, Integer, ConvertTask.ConvertResult> {
    /**
     * Held weakly so the running task does not keep the Context reachable; doInBackground reads it
     * once and uses it for the resolver, strings and the media scan.
     */
    public final WeakReference<Context> contextRef;
    public final Uri uri;
    public final File file;
    public final String outputDir;
    /**
     * 0 converts only the page at directoryNumber; any other value converts every page.
     */
    public final int mode;
    /**
     * Zero-based page index, read only when mode is 0; the all-pages loop uses the same zero-based
     * numbering.
     */
    public final int directoryNumber;
    public final ImageFormat format;
    /**
     * Passed unchanged to Bitmap.compress for every page.
     */
    public final int quality;
    public final ProgressDialog progressDialog;
    public final ConvertCallback callback;

    public ConvertTask(Context context, Uri uri, File file, String outputDir, int mode,
               int directoryNumber, ImageFormat format, int quality, ProgressDialog progressDialog,
               ConvertCallback callback) {
        contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.file = file;
        this.outputDir = outputDir;
        this.mode = mode;
        this.directoryNumber = directoryNumber;
        this.format = format;
        this.quality = quality;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.setProgress(0);
    }

    @Override
    public ConvertResult doInBackground(Void... params) {
        ConvertResult result = new ConvertResult();
        // Set before the try, so the result carries the directory even when conversion fails.
        result.setOutputPath(outputDir);
        try {
            TiffBitmapFactory.Options options;
            Bitmap bitmap;
            ParcelFileDescriptor pfd;
            String[] paths;
            // JPEG is the default, so any format other than PNG or WEBP is written as .jpg.
            String ext = "jpg";
            Context context = contextRef.get();
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if (format == ImageFormat.PNG) {
                ext = "png";
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (format == ImageFormat.WEBP) {
                ext = "webp";
                compressFormat = Bitmap.CompressFormat.WEBP;
            }

            if (mode == 0) {
                // convert a single page
                options = new TiffBitmapFactory.Options();
                options.inDirectoryNumber = directoryNumber;
                options.inJustDecodeBounds = false;
                options.inAvailableMemory = 1024000000L;
                paths = new String[1];

                if (uri != null) {
                    pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd == null) {
                        throw new IOException(context.getString(R.string.error_cannot_open_file));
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

                // A single converted page is always named page_1, whatever directoryNumber is, and
                // FileOutputStream replaces any existing file of that name.
                String target = "page_1." + ext;
                File to = new File(outputDir + "/" + target);
                FileOutputStream fos = new FileOutputStream(to);
                bitmap.compress(compressFormat, quality, fos);
                fos.flush();
                fos.close();
                // Recycling after the write releases the pixel memory before the method moves on.
                bitmap.recycle();
                paths[0] = outputDir + "/" + target;
                publishProgress(100);
            } else {
                // convert all pages
                options = new TiffBitmapFactory.Options();
                // A bounds-only pass reads the header so outDirectoryCount gives the page count
                // without decoding any pixels.
                options.inJustDecodeBounds = true;
                if (uri != null) {
                    pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd == null) {
                        throw new IOException(context.getString(R.string.error_cannot_open_file));
                    }
                    try {
                        TiffBitmapFactory.decodeFD(pfd.getFd(), options);
                    } finally {
                        pfd.close();
                    }
                } else {
                    TiffBitmapFactory.decodeFile(file, options);
                }

                int pageCount = options.outDirectoryCount;
                // A count of 0 is reported as an open failure, as a negative one is.
                if (pageCount > 0) {
                    paths = new String[pageCount];
                    // Example: with 3 pages percent is 33.33, so the first two pages publish
                    // round(33.33)=33 and round(66.67)=67, and the last page publishes 100.
                    float percent = (float) 100 / pageCount;
                    for (int i = 0; i < pageCount; i++) {
                        // A fresh Options object for each page keeps the bounds-only flag from the
                        // counting pass out of the real decodes.
                        options = new TiffBitmapFactory.Options();
                        options.inDirectoryNumber = i;
                        options.inJustDecodeBounds = false;
                        options.inAvailableMemory = 1024000000L;
                        if (uri != null) {
                            // The descriptor is reopened for each page because the previous one
                            // was closed right after its decode.
                            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                            if (pfd == null) {
                                throw new IOException(context.getString(R.string.error_cannot_open_file));
                            }
                            try {
                                bitmap = TiffBitmapFactory.decodeFD(pfd.getFd(), options);
                            } finally {
                                pfd.close();
                            }
                        } else {
                            bitmap = TiffBitmapFactory.decodeFile(file, options);
                        }

                        String target = "page_" + (i + 1) + "." + ext;
                        File to = new File(outputDir + "/" + target);
                        FileOutputStream fos = new FileOutputStream(to);
                        bitmap.compress(compressFormat, quality, fos);
                        fos.flush();
                        fos.close();
                        bitmap.recycle();
                        paths[i] = outputDir + "/" + target;
                        // The last page publishes exactly 100 instead of a rounded value, and
                        // continue skips the general publish below.
                        if (i + 1 == pageCount) {
                            publishProgress(100);
                            continue;
                        }
                        publishProgress(Math.round((i + 1) * percent));
                    }
                } else {
                    throw new IOException(context.getString(R.string.error_cannot_open_file));
                }
            }

            // Notify Android Media Scanner of the new files
            MediaScannerConnection.scanFile(context, paths, null, null);

            // Reached only after every page is written and the scan is requested; an exception
            // anywhere earlier leaves success false.
            result.setSuccess(true);
        } catch (IOException e) {
            result.setSuccess(false);
            // The exception's own message becomes the text shown in the failure toast.
            result.setErrorMessage(e.getMessage());
        } catch (CantOpenFileException | DecodeTiffException | NotEnoughtMemoryException e) {
            result.setSuccess(false);
            result.setErrorMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        // values[0] is the single percentage passed to publishProgress.
        progressDialog.setProgress(values[0]);
    }

    @Override
    public void onPostExecute(ConvertResult result) {
        super.onPostExecute(result);
        // The callback must be a ViewerPageLoadListener, or this cast throws.
        ViewerPageLoadListener handler = (ViewerPageLoadListener) callback;
        // Dismisses the dialog reached through the handler's activity, not the progressDialog
        // field given to the constructor.
        handler.activity.progressDialog.dismiss();
        if (result.success) {
            Intent intent = new Intent(handler.activity, ConvertedFilesActivity.class);
            intent.setAction("SHOW_RESULT");
            // initialPath is the output directory, so the results screen opens on the folder
            // holding the page files.
            intent.putExtra("initialPath", result.outputPath);
            handler.activity.startActivity(intent);
        } else {
            Toast.makeText(handler.activity.getApplicationContext(), result.errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public interface ConvertCallback {
    }

    /**
     * Carries the outcome from the background thread to onPostExecute: a success flag, the
     * exception message on failure, and the output directory.
     */
    public static class ConvertResult {
        public boolean success;
        public String errorMessage;
        public String outputPath;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setErrorMessage(String message) {
            errorMessage = message;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }
    }
}
