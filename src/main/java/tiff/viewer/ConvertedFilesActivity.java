/*
 * Browses converted images stored under a "TIFF2IMG Files" folder in the storage root. The root
 * level lists only sub-folders, and any deeper folder lists only jpg, jpeg, png and webp files.
 * Back, the up arrow, breadcrumb buttons and folder taps all change currentPath and then call
 * reloadFiles, which rebuilds the list, the breadcrumbs and the empty message. Image taps open an
 * external viewer through FileProvider, and long presses toggle selection in
 * FileActionModeController. A SHOW_RESULT launch starts at initialPath and shows a success dialog
 * that sometimes loads an interstitial ad. On M and later, storage permission is checked before
 * anything is listed.
 */
package tiff.viewer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import tiff.viewer.listeners.AdLoadCallback;
import tiff.viewer.listeners.FileActionModeController;
import tiff.viewer.listeners.FinishOnClickListener;
import tiff.viewer.listeners.ScrollToBottomTask;
import tiff.viewer.listeners.StoragePermissionListener;
import ui.explorer.FileAdapter;
import model.FileItem;
import app.task.DeleteTask;
import app.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConvertedFilesActivity extends AppCompatActivity {
    public DeleteTask deleteTask;
    public ProgressDialog taskDialog;
    public ProgressDialog loadingDialog;
    public LinearLayout breadcrumbLayout;
    public HorizontalScrollView breadcrumbScroll;
    public View.OnClickListener breadcrumbClickListener;
    public RecyclerView fileList;
    public FileAdapter adapter;
    public LinearLayout emptyLayout;
    public TextView emptyMessage;
    public List<FileItem> files = new ArrayList<>();
    /**
     * currentPath is the folder on screen, and rootPath is the top of the browsable tree.
     */
    public String rootPath, currentPath;
    /**
     * Read from the "sorting" preference, default 3, and passed to FileUtils.sortItems.
     */
    public int sortOrder;
    public InterstitialAd interstitialAd;
    /**
     * Set to the current time whenever an ad load starts.
     */
    public long lastAdTime = 0L;
    public FileActionModeController selection;
    public Handler handler;

    @Override
    public void onBackPressed() {
        // Above the root, Back moves one folder up and relists; at the root it leaves through
        // super.onBackPressed().
        boolean isRootPath = currentPath.equals(rootPath);
        if (!isRootPath) {
            currentPath = new File(currentPath).getParent();
            reloadFiles();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_converted_files);

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(R.string.item_converted_files);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The sort order is loaded once per creation, so later preference changes apply on the
        // next launch.
        this.sortOrder = prefs.getInt("sorting", 3);

        String initialPath = null;
        final Intent intent = this.getIntent();
        final String action = intent.getAction();
        // Only a SHOW_RESULT launch supplies initialPath; other launches start at the root.
        if (action != null && "SHOW_RESULT".equals(action)) {
            initialPath = intent.getStringExtra("initialPath");
        }
        boolean listMode = true;

        this.rootPath = FileUtils.getStorageRoot(this, false) + "/" + "TIFF2IMG Files";
        // On a fresh creation currentPath is null, so browsing starts at rootPath unless
        // initialPath replaces it below.
        if (currentPath == null) {
            currentPath = rootPath;
        }
        File rootDirectory = new File(this.rootPath);

        this.adapter = new FileAdapter(this, this.files, listMode);
        this.selection = new FileActionModeController(this, this.adapter);

        this.breadcrumbLayout = findViewById(R.id.breadcrumbs);
        this.breadcrumbScroll = findViewById(R.id.breadcrumb_wrapper);
        // Each breadcrumb button stores its absolute folder path in its tag, and a tap jumps
        // straight to that folder.
        this.breadcrumbClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                currentPath = v.getTag().toString();
                reloadFiles();
            }
        };
        this.emptyLayout = findViewById(R.id.empty_folder);
        this.emptyMessage = findViewById(R.id.empty_message);
        this.fileList = findViewById(R.id.file_list);

        FileUtils.setUpRecyclerView(this, this.fileList, "list");

        this.adapter.listener = new FileAdapter.OnItemClickListener() {
            public void onItemClick(View view, int modelPosition) {
                // While selection mode is active, a tap only toggles the row and never opens it.
                if (selection.actionModeActive) {
                    selection.toggleSelection(modelPosition);
                    return;
                }

                // modelPosition indexes filteredItems, the list the adapter shows.
                FileItem item = adapter.filteredItems.get(modelPosition);
                // Tapping a folder opens it, any other item is
                // handed to an external image viewer.
                if (item.isFolder) {
                    currentPath = item.path;
                    reloadFiles();
                } else {
                    final Context ctx = ConvertedFilesActivity.this.getApplicationContext();
                    final File file = new File(item.path);
                    // getUriForFile needs this authority to match a FileProvider declared in the
                    // manifest.
                    final Uri url = FileProvider.getUriForFile(ctx, "tiff.viewer.provider", file);
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(url, "image/*");
                    // Gives the receiving viewer read access to the content URI without file
                    // permissions.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(ConvertedFilesActivity.this, R.string.error_not_found_image_viewer, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A long press always toggles selection and consumes the event.
            public boolean onItemLongClick(View view, int modelPosition) {
                selection.toggleSelection(modelPosition);
                return true;
            }
        };

        this.fileList.setAdapter(this.adapter);

        if (initialPath != null) {
            this.currentPath = initialPath;
        } else if (currentPath == null) {
            if (rootDirectory.exists() && rootDirectory.isDirectory()) {
                this.currentPath = rootDirectory.getAbsolutePath();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without permission, either an explanation dialog appears or the request is made
            // directly. Both use request code 150, and the method returns before listing anything.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldExplain) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.message_perms_needed)
                            .setPositiveButton(R.string.dialog_ok, new StoragePermissionListener(this, 150))
                            .setNegativeButton(R.string.dialog_deny, new FinishOnClickListener(this))
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            150);
                }
                return;
            }
            this.reloadFiles();

            // The success dialog appears only after the folder has been listed.
            if (action != null && "SHOW_RESULT".equals(action)) {
                this.showSuccessDialog(initialPath);
            }
        } else {
            this.reloadFiles();
            if (action != null && "SHOW_RESULT".equals(action)) {
                this.showSuccessDialog(initialPath);
            }
        }
    }

    public void reloadFiles() {
        // Ending selection mode first keeps selected positions from pointing into the old list.
        if (selection.actionModeActive) {
            selection.finishActionMode();
        }
        this.files.clear();
        this.adapter.items.clear();
        this.adapter.filteredItems.clear();
        this.adapter.viewHolders.clear();
        this.adapter.notifyDataSetChanged();
        // The root folder lists only sub-folders, the others only converted images
        FileFilter imageFilter = currentPath.equals(rootPath) ? new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        } : new FileFilter() {
            public boolean accept(File file) {
                if (file.isFile()) {
                    String name = file.getName().toLowerCase();
                    return name.endsWith(".jpg") ||
                            name.endsWith(".jpeg") ||
                            name.endsWith(".png") ||
                            name.endsWith(".webp");
                }
                return false;
            }
        };
        // listFiles returns null for a missing or unreadable folder. In that case the breadcrumbs
        // are left as they were and the list stays empty.
        final File[] matchedFiles = new File(currentPath).listFiles(imageFilter);
        if (matchedFiles != null) {
            final View.OnClickListener clickListener = this.breadcrumbClickListener;
            final LinearLayout layout = breadcrumbLayout;
            final String root = rootPath,
                    path = currentPath
            ;
            layout.removeAllViews();
            if (!path.equals(root)) {
                // Example: root "/s/TIFF2IMG Files" and path "/s/TIFF2IMG Files/a/b" give parts
                // ["TIFF2IMG Files", "a", "b"]. The three buttons get tags root, root/a and
                // root/a/b, with a divider image before every button except the first.
                String simplePath = path.replace(root, "TIFF2IMG Files");
                String[] parts = new String[0];
                if (simplePath.length() > 0) {
                    parts = simplePath.split("/");
                }
                int p = 0;
                String head = root;
                for (String part : parts) {
                    if (p > 0) {
                        head = head + "/" + part;
                        ImageView divider = (ImageView) View.inflate(this, R.layout.img_breadcrumb, null);
                        layout.addView(divider);
                    }
                    Button button = (Button) View.inflate(this, R.layout.btn_breadcrumb, null);
                    // A leading "/" yields an empty first part, which is labelled "/".
                    if (p == 0 && part.equals("")) {
                        button.setText("/");
                    } else {
                        button.setText(part);
                    }
                    button.setOnClickListener(clickListener);
                    button.setTag(head);
                    layout.addView(button);
                    p++;
                }
            }

            // ScrollToBottomTask runs 100 ms after the buttons are added.
            this.breadcrumbScroll.postDelayed(new ScrollToBottomTask(this), 100L);
            FileUtils.addFileItems(matchedFiles, this.files);
            // The sorted result replaces files, and filteredItems goes through sortItems with the
            // same order.
            this.files = FileUtils.sortItems(this.files, this.sortOrder, true);
            FileUtils.sortItems(this.adapter.filteredItems, this.sortOrder, true);
            this.adapter.notifyDataSetChanged();
            // The view cache is sized to the item count, so every row's view can be kept.
            fileList.setItemViewCacheSize(files.size());
        }
        // The empty layout also shows when listing failed, since files was cleared above.
        emptyLayout.setVisibility(files.size() != 0 ? View.GONE : View.VISIBLE);
        // The root and deeper folders show different empty messages.
        emptyMessage.setText(currentPath.equals(rootPath) ? R.string.empty_generated_files_dir : R.string.empty_folder);
    }

    /**
     * Shows a non-cancelable dialog that names initialPath in its message, and on some calls
     * starts loading an interstitial ad.
     */
    public final void showSuccessDialog(String initialPath) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title_successful);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.result_message_success, initialPath));
        dialog.setPositiveButton(R.string.dialog_ok, null);

        AlertDialog alert = dialog.create();
        alert.show();

        // Loads an interstitial ad on roughly one in three results
        if (new Random().nextInt(3) + 1 == 3) {
            // The loading dialog is built once and reused on later results; it is indeterminate
            // and non-cancelable.
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressDialog(this);
                this.loadingDialog.setMessage(getString(R.string.message_loading_ad));
                this.loadingDialog.setCancelable(false);
                this.loadingDialog.setIndeterminate(true);
            }
            this.loadingDialog.show();
            this.lastAdTime = System.currentTimeMillis();

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest request = new AdRequest(adBuilder);

            // AdLoadCallback receives the outcome of the load.
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", request, new AdLoadCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler can be null, so pending callbacks are removed only when one exists.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The up arrow behaves like Back, going up one folder or leaving at the root, and then
        // falls through to super.
        if (mi.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 150 is the request code used in onCreate and passed to StoragePermissionListener.
        if (requestCode == 150) {
            // An empty result, for example a dismissed request, finishes the activity. Otherwise
            // only the first entry decides between listing and finishing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                reloadFiles();
            } else {
                finish();
            }
        }
    }
}
