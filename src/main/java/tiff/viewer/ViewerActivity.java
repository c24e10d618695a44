/*
 * Shows one page at a time of a multi-page document, given as a content or file URI or as a file
 * path, and converts pages to image files. onCreate picks the source and calls loadDocument; its
 * PageCountTask callback fills pageNumbers with 1..n, enables the controls and decodes the current
 * page. The spinner is the single place where the page changes. The prev and next buttons call
 * setSelection, which fires onItemSelected and then decodePage, and decodePage runs a
 * LoadPageTask. The convert menu item checks write permission, collects options in a dialog, and
 * calls startConversion, which runs a ConvertTask with a progress dialog. Each task type is kept
 * in one field. Starting a new task cancels a running one of the same type, and onDestroy cancels
 * all three.
 */
package tiff.viewer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import tiff.viewer.listeners.ViewerPageLoadListener;
import tiff.viewer.listeners.ViewerRenderListener;
import app.list.ImageFormat;
import app.task.ConvertTask;
import app.task.LoadPageTask;
import app.task.PageCountTask;
import app.util.FileUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.slider.Slider;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ViewerActivity extends AppCompatActivity {

    /**
     * On the URI branch of onCreate only documentUri is set, and on the path branch only
     * documentFile. Every task receives both, with one of them null.
     */
    public Uri documentUri;
    public File documentFile;

    public ProgressDialog progressDialog;
    public ProgressBar progressBar;
    public TouchImageView imageView;
    public LinearLayout container;
    public ImageButton prevButton, nextButton;
    /**
     * Zero-based index that matches the spinner position and indexes pageNumbers, while
     * pageNumbers holds one-based labels.
     */
    public int currentPage = 0;
    public Spinner pageSpinner;
    public ArrayAdapter<Integer> pageAdapter;

    /**
     * Backs pageAdapter. A three-page document gives [1, 2, 3].
     */
    public ArrayList<Integer> pageNumbers;
    public PageCountTask documentTask;
    public LoadPageTask pageTask;
    public ConvertTask convertTask;

    /**
     * Starts as DECODE_DOC, and decodePage switches it to DECODE_PAGE. The Try again button in
     * showError uses it to choose between reloading the document and decoding the page again.
     */
    public DecodeMode decodeMode = DecodeMode.DECODE_DOC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.progressBar = findViewById(R.id.progress_bar);
        this.container = findViewById(R.id.container);

        this.imageView = findViewById(R.id.image_view);
        this.pageNumbers = new ArrayList<>();

        this.pageSpinner = findViewById(R.id.spinner);
        // The adapter wraps the same pageNumbers list, so the labels added in loadDocument appear
        // after notifyDataSetChanged.
        this.pageAdapter = new ArrayAdapter<Integer>(this, R.layout.spinner, pageNumbers);
        pageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSpinner.setAdapter(pageAdapter);
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // update the textview
                TextView textView = view.findViewById(android.R.id.text1);
                // For position 1 of a three-page document, pagination_text gets 2 and 3.
                textView.setText(getString(R.string.pagination_text, pageNumbers.get(position), pageNumbers.size()));
                // Every selection decodes, including the programmatic setSelection calls from the
                // prev and next buttons.
                currentPage = position;
                decodePage(ViewerActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stays disabled until the page count is known.
        pageSpinner.setEnabled(false);

        // on click button listener to navigate between pages
        prevButton = findViewById(R.id.btn_prev);
        prevButton.setEnabled(false);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the index from going below zero.
                if (currentPage > 0) {
                    currentPage -= 1;
                    // setSelection fires onItemSelected, which sets currentPage again and decodes
                    // the page.
                    pageSpinner.setSelection(currentPage);
                }
            }
        });

        // on click listener for next button
        nextButton = findViewById(R.id.btn_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 pages and currentPage 2, the check is 3 < 3, which is false, so nothing
                // happens on the last page.
                if (currentPage + 1 < pageNumbers.size()) {
                    // The pre-increment passes the new index to the spinner.
                    pageSpinner.setSelection(++currentPage);
                }
            }
        });

        // check received url intent
        Intent intent = getIntent();
        // A saved URI takes precedence. On first creation the bundle is null and the URI comes
        // from the intent.
        documentUri = savedInstanceState != null ? savedInstanceState.<Uri>getParcelable("documentUri") : intent.getData();
        if (documentUri != null) {
            // The data is cleared from the intent; a recreated activity takes the URI from its
            // saved state instead.
            intent.setData(null);
            try {
                String scheme = documentUri.getScheme();
                if (!ContentResolver.SCHEME_CONTENT.equals(scheme) && !ContentResolver.SCHEME_FILE.equals(scheme)) {
                    throw new Exception(getString(R.string.error_global));
                }

                if (actionBar != null) {
                    String displayPath = FileUtils.getDisplayName(this, documentUri);
                    // When no display name is found the subtitle is left unset.
                    if (!displayPath.equals("")) {
                        actionBar.setSubtitle(Html.fromHtml("<small>" + displayPath + "</small>"));
                    }
                }

                // load the document
                loadDocument();

            } catch (Exception e) {
                // getMessage can be null, and showError replaces null with the generic error text.
                showError(e.getMessage());
            }
        } else {
            // display existing file
            String path = intent.getStringExtra("path");
            if (path != null) {
                // On this branch documentUri stays null, and the tasks read the file instead.
                this.documentFile = new File(path);
                if (actionBar != null) {
                    actionBar.setSubtitle(Html.fromHtml("<small>" + this.documentFile.getName() + "</small>"));
                }
                // load the document
                loadDocument();
            } else {
                // Neither a URI nor a path was supplied.
                showError(getString(R.string.error_global));
            }

        }

        // initialize admob banner
        AdView adView = findViewById(R.id.ad_view);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adView.loadAd(new AdRequest(adBuilder));
    }

    public final void loadDocument() {
        // Wrapping the work in runOnUiThread makes the UI changes run on the main thread,
        // whichever thread the task calls back on.
        PageCountTask.PageCountCallback callback = new PageCountTask.PageCountCallback() {

            @Override
            public void onDocumentLoaded(final DocumentResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null error string means loading failed, and decodeMode is left
                        // unchanged, so the dialog's Try again button repeats the step recorded
                        // there.
                        if (result.error != null) {
                            showError(result.error);
                        } else {
                            // A numberOfPages of n appends labels 1 through n.
                            for (int i = 0; i < result.numberOfPages; i++) {
                                pageNumbers.add(i + 1);
                            }

                            container.setVisibility(View.VISIBLE);
                            // Only next is enabled here, since the document opens at currentPage,
                            // which starts at 0.
                            nextButton.setEnabled(true);
                            pageSpinner.setEnabled(true);
                            pageAdapter.notifyDataSetChanged();

                            // start page loading
                            decodePage(ViewerActivity.this, currentPage);
                        }
                    }
                });
            }
        };

        // Cancels a running count so that only one PageCountTask runs at a time.
        if (documentTask != null && documentTask.getStatus() == AsyncTask.Status.RUNNING) {
            documentTask.cancel(true);
        }
        documentTask = new PageCountTask(this, documentUri, documentFile, callback);
        documentTask.execute();
    }

    /**
     * Setting decodeMode first means a page decode failure is retried as a page decode rather than
     * as a document load.
     */
    public static void decodePage(final ViewerActivity activity, int index) {
        activity.decodeMode = DecodeMode.DECODE_PAGE;
        ViewerRenderListener listener = new ViewerRenderListener(activity);

        // cancel previous task...
        if (activity.pageTask != null && activity.pageTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) also interrupts the worker thread, so only the latest page request
            // keeps running after quick repeated taps.
            activity.pageTask.cancel(true);
        }

        // instantiate new task
        activity.pageTask = new LoadPageTask(activity, activity.documentUri, activity.documentFile, index, listener);
        activity.pageTask.execute();
    }

    /**
     * A pageOpt of 0 means the current page was chosen in the dialog and 1 means the other option.
     * activity.currentPage is passed along for the first case.
     */
    public static void startConversion(final ViewerActivity activity, String outDir,
                                        int pageOpt,
                                        ImageFormat format,
                                        int quality) {

        ViewerPageLoadListener listener = new ViewerPageLoadListener(activity);

        // cancel previous task...
        if (activity.convertTask != null && activity.convertTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.convertTask.cancel(true);
        }

        // Precondition: progressDialog must already exist. showConvertDialog, the caller in this
        // class, creates it before the dialog that leads here.
        activity.progressDialog.show();

        // instantiate new task
        activity.convertTask = new ConvertTask(
                activity,
                activity.documentUri,
                activity.documentFile,
                outDir,
                pageOpt,
                activity.currentPage, format, quality, activity.progressDialog, listener);

        activity.convertTask.execute();
    }

    /**
     * The dialog is not cancelable, so the user must pick Try again or Exit.
     */
    public void showError(String message) {
        if (message == null) {
            message = getString(R.string.error_global);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title_error);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialog_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With DECODE_DOC the whole document is loaded again.
                if (decodeMode == DecodeMode.DECODE_DOC) {
                    loadDocument();
                }
                if (decodeMode == DecodeMode.DECODE_PAGE) {
                    // With DECODE_PAGE only the current page is decoded again.
                    decodePage(ViewerActivity.this, currentPage);
                }
            }
        });

        dialog.setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.create().show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URI is saved. onCreate reads it back from this bundle before looking at the
        // intent.
        outState.putParcelable("documentUri", documentUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }

    /**
     * When write permission is missing on API 23 and above, the method requests it and returns.
     * The permission result calls this method again once both permissions are granted.
     */
    public final void showConvertDialog() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 150 is the request code matched in onRequestPermissionsResult.
                requestWritePermission(150);
                return;
            }

            // Created once and reused across conversions, with a 0 to 100 horizontal bar that
            // cannot be dismissed by the user.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMax(100);
                this.progressDialog.setProgress(0);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
            }

            final View dialogView = View.inflate(this, R.layout.dialog_convert, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.dialog_title_convert);
            builder.setView(dialogView);
            // The null listener is replaced below by a click listener set on the button itself.
            // The dialog then no longer closes by itself, so it stays open when a check below
            // throws, and it is dismissed only on success.
            builder.setPositiveButton(R.string.dialog_convert, null);
            builder.setNegativeButton(R.string.dialog_cancel, null);

            AlertDialog d = builder.create();
            d.show();

            // The positive button only exists after show(), so the listener is attached
            // afterwards.
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        RadioButton rdCurrentPage = dialogView.findViewById(R.id.rdCurrentPage);
                        // 0 means the current page only and 1 means the other option, passed on as
                        // pageOpt.
                        int docSelector = rdCurrentPage.isChecked() ? 0 : 1;

                        String outDir = FileUtils.getStorageRoot(ViewerActivity.this, false);

                        if (outDir == null) {
                            throw new Exception(getString(R.string.error_global));
                        }

                        String dirname = "TIFF2IMG Files";
                        // The base folder "TIFF2IMG Files" sits under the storage root and is
                        // created when missing. mkdir creates one level only, so the root itself
                        // must exist.
                        String outputPath = outDir + "/" + dirname;
                        File outDirFile = new File(outputPath);
                        if (!(outDirFile.exists() && outDirFile.isDirectory())) {
                            boolean created = outDirFile.mkdir();
                            if (!created) throw new Exception(getString(R.string.error_global));
                        }

                        EditText editText = dialogView.findViewById(R.id.folder_name);
                        // dirname is reused to hold the user's subfolder name, trimmed of
                        // surrounding spaces.
                        dirname = editText.getText().toString().trim();

                        if (dirname.isEmpty()) {
                            throw new Exception(getString(R.string.error_empty_folder_name));
                        }

                        // For example, <root>/TIFF2IMG Files/scan1.
                        outputPath = outputPath + "/" + dirname;
                        outDirFile = new File(outputPath);

                        // A fresh folder is required, so an existing name is rejected. A name with
                        // a slash makes mkdir fail, because the parent does not exist.
                        if (!(outDirFile.exists() && outDirFile.isDirectory())) {
                            boolean created = outDirFile.mkdir();
                            if (!created) throw new Exception(getString(R.string.error_global));

                        } else {
                            throw new Exception(getString(R.string.error_folder_exists));
                        }

                        // JPG is the default when neither PNG nor WEBP is checked.
                        ImageFormat format = ImageFormat.JPG;

                        RadioButton rdPNG = dialogView.findViewById(R.id.rdPNG);
                        RadioButton rdWEBP = dialogView.findViewById(R.id.rdWEBP);
                        if (rdPNG.isChecked()) format = ImageFormat.PNG;
                        else if (rdWEBP.isChecked()) format = ImageFormat.WEBP;

                        Slider qualitySlider = dialogView.findViewById(R.id.image_quality);
                        // The slider's float is cast to int, which truncates, so 87.6 becomes 87.
                        int quality = (int) qualitySlider.getValue();

                        // Reached only when every check has passed.
                        d.dismiss();
                        startConversion(ViewerActivity.this, outputPath, docSelector, format, quality);

                    } catch (Exception ex) {
                        // Any failed check leaves the dialog open and shows its message as a
                        // toast.
                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * reqCode is passed unchanged to requestPermissions and comes back in
     * onRequestPermissionsResult.
     */
    public void requestWritePermission(final int reqCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // show permission denied error dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.app_name);
            dialogBuilder.setMessage(R.string.message_perms_needed);
            dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface d, int which) {
                    // READ is asked for together with WRITE; onRequestPermissionsResult needs
                    // both results granted.
                    ActivityCompat.requestPermissions(ViewerActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
                }
            });
            dialogBuilder.setNegativeButton(R.string.dialog_deny, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface d, int which) {
                    // Deny only closes the dialog, and no conversion starts.
                    d.dismiss();
                }
            });
            dialogBuilder.show();

        } else {
            // request permission from user
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //noinspection SwitchIntDef
        switch (requestCode) {
            case 150: {
                // check for granted permissions
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showConvertDialog();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clean up tasks
        if (documentTask != null && documentTask.getStatus() == AsyncTask.Status.RUNNING) {
            documentTask.cancel(true);
        }
        if (pageTask != null && pageTask.getStatus() == AsyncTask.Status.RUNNING) {
            pageTask.cancel(true);
        }
        if (convertTask != null && convertTask.getStatus() == AsyncTask.Status.RUNNING) {
            convertTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.item_convert) {
            showConvertDialog();

        } else if (id == R.id.item_converted_files) {
            Intent intent = new Intent(ViewerActivity.this, ConvertedFilesActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records which step a Try again in showError repeats: loading the document, or decoding the
     * current page.
     */
    public enum DecodeMode {
        DECODE_DOC,
        DECODE_PAGE
    }
}
