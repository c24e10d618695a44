/*
 * Lists files found under the storage root, filters them by a search query, and opens a chosen
 * file in ViewerActivity, either by its path or through a URI from the system picker. onCreate
 * builds a FileAdapter over the shared files list and then checks read permission. Once permission
 * is present or granted, loadFiles runs a CollectTask that fills that list and the adapter. Search
 * text is sent to the adapter's filter, and item clicks read the filtered list. Only one
 * CollectTask is kept in loadTask, and a running one is cancelled by a refresh or by onDestroy.
 */
package tiff.viewer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import tiff.viewer.listeners.ExitOnClickListener;
import tiff.viewer.listeners.MainStoragePermissionListener;
import ui.explorer.FileAdapter;
import model.FileItem;
import app.task.CollectTask;
import app.util.FileUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

// define main activity
public class MainActivity extends AppCompatActivity {

    public static final int defaultPage = 0;

    public FileAdapter adapter;
    /**
     * The most recently started collection task, null until the first loadFiles; loadFiles and
     * onDestroy check its status to cancel a load still running.
     */
    public CollectTask loadTask;
    /**
     * Final, so the one instance handed to the adapter and to every new CollectTask stays the same
     * across refreshes.
     */
    public final List<FileItem> files = new ArrayList<>();
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LinearLayout noFileView;
    /**
     * In the shown code this is read only in onCreate, where it picks the "list" or "grid" layout
     * and is passed to the adapter.
     */
    public boolean listMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initialize main ui components
        this.progressBar = findViewById(R.id.progress_bar);
        this.noFileView = findViewById(R.id.no_file);

        // initialize open file button
        Button openFileBtn = findViewById(R.id.btn_open_file);
        openFileBtn.setOnClickListener(v -> openFilePicker());

        // initialize file listing recycler view
        recyclerView = findViewById(R.id.file_list);
        // With listMode true the layout argument is "list".
        FileUtils.setUpRecyclerView(this, recyclerView, listMode ? "list" : "grid");
        // The adapter holds the same files list that CollectTask fills in loadFiles, so the task
        // and the adapter share one list.
        this.adapter = new FileAdapter(this, files, listMode);
        adapter.listener = new FileAdapter.OnItemClickListener() {

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false; // do nothing at the moment
            }

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes filteredItems, not files, because a search query can narrow
                // what the list shows.
                String path = MainActivity.this.adapter.filteredItems.get(position).path;
                // ViewerActivity reads the "path" extra when its intent carries no data URI.
                Intent intent = new Intent(MainActivity.this, ViewerActivity.class);
                intent.putExtra("path", path);
                MainActivity.this.startActivity(intent);
            }
        };
        recyclerView.setAdapter(this.adapter);

        // check storage access permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has already denied the permission once. The dialog then
            // explains the need: OK hands over to MainStoragePermissionListener with request code
            // 1, and Deny hands over to ExitOnClickListener.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // show permission denied error dialog
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.message_perms_needed);
                dialogBuilder.setPositiveButton(R.string.dialog_ok, (new MainStoragePermissionListener(MainActivity.this, 1)));
                dialogBuilder.setNegativeButton(R.string.dialog_deny, (new ExitOnClickListener(MainActivity.this)));
                dialogBuilder.show();

            } else {
                // request permission from user
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // Reached when permission is already held or the device is below API 23.
            loadFiles();
        }

        // initialize admob banner
        AdView adView = findViewById(R.id.ad_view);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adView.loadAd(new AdRequest(adBuilder));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //noinspection SwitchIntDef
        switch (requestCode) {
            // Request code 1 matches the permission request made in onCreate.
            case 1: {
                // check for granted permissions
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFiles();
                } else {
                    // Without read permission there is nothing to list, so the activity closes.
                    finish();
                }
            }
        }
    }

    // listen result for opening the file picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 here is the picker code from openFilePicker. Permission results arrive in
        // a different callback, so the shared number does not clash.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Intent intent = new Intent(this, ViewerActivity.class);
            // Passing the URI as data, rather than a "path" extra, sends ViewerActivity down its
            // URI branch.
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a running load stops CollectTask from writing to files and the adapter after
        // the activity has gone.
        if (loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING))
            loadTask.cancel(true);
    }

    // build activity options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // initialize search view
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke reruns the filter, which replaces the filteredItems list that
                // onItemClick indexes.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every change, so submit is left to the SearchView's
                // default handling.
                return false;
            }
        });
        return true;
    }

    // on option item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_open_file) {
            openFilePicker();
        } else if (id == R.id.item_refresh) {
            // Refresh reuses loadFiles, which cancels any running load first.
            loadFiles();
        }  else if (id == R.id.item_converted_files) {
            Intent intent = new Intent(MainActivity.this, ConvertedFilesActivity.class);
            startActivity(intent);

        } else if (id == R.id.item_about) {
            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.exit) {
            finish();
        }
        // Called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    // load files
    public void loadFiles() {
        // A refresh while a load is running cancels the old task first, so two tasks never fill
        // files at once.
        if (loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }
        String rootDir = FileUtils.getStorageRoot(this, false);
        // The task gets the shared files list and the adapter so it can fill the list and update
        // what is shown.
        loadTask = new CollectTask(this, rootDir, files, adapter);
        loadTask.execute();
    }

    // open a file picker to select a file
    public final void openFilePicker() {
        // get the file picker
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            i.setType("image/*");
        } else {
            i.setType("image/tiff");
            // Both TIFF MIME spellings are listed so files labelled either way can be picked.
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/x-tiff", "image/tiff"});
        }
        // Request code 1 routes the picked file to onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Choose a file"), 1);
    }
}
