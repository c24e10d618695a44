package tiff.viewer.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ui.explorer.FileAdapter;
import model.FileItem;
import tiff.viewer.ConvertedFilesActivity;
import tiff.viewer.R;

/**
 * Drives multi-select on the file list: action mode lifecycle, share and delete actions, and
 * select-all.
 */
public class FileActionModeController {

    // The activity hosting the action mode
    public final ConvertedFilesActivity activity;

    // A context
    public final Context appContext;

    // The file adapter
    public final FileAdapter fileAdapter;

    // The current action mode, if applicable
    public ActionMode actionMode;

    // Whether the action mode is currently active
    public boolean actionModeActive;

    // Information for the prepared menu
    public boolean canShare;

    public final ActionModeCallback actionModeCallback;

    // A callback for the action mode associated with this class
    public class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Show the share item only if it is relevant
            MenuItem shareItem = menu.findItem(R.id.item_share);
            // canShare is refreshed in toggleSelection and select-all; this applies its last
            // value whenever the menu is prepared.
            shareItem.setVisible(canShare);

            // Update state
            actionModeActive = true;

            // Returning false reports no menu change even though visibility may have changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Respond to clicks on the actions
            switch (item.getItemId()) {

                case R.id.item_share:

                    // Get the selected file paths
                    List<FileItem> items = fileAdapter.getSelectedItems();
                    ArrayList<Uri> uris = new ArrayList<>();

                    // Create a URI for each selected file's path; add these to the ArrayList
                    for (FileItem sharedItem : items) {
                        File file = new File(sharedItem.path);

                        // Each file gets a content URI from the provider authority, which must
                        // match the manifest declaration.
                        uris.add(FileProvider.getUriForFile(appContext,
                                "tiff.viewer.provider", file));
                    }

                    // Create a new intent for sharing files
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                    // The content of the files shared may be any image type
                    intent.setType("image/*");

                    // Add the files to the intent
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                    // Start a dialog to select an app to share the file with
                    activity.startActivity(Intent.createChooser(intent,
                            appContext.getString(R.string.title_share_file)));

                    return true;

                case R.id.item_delete:

                    // Get the selected file paths
                    List<FileItem> selectedItems = activity.adapter.getSelectedItems();

                    // Check whether there is at least one selected file; if not,
                    // there is an error with the click event
                    if (selectedItems.size() == 0) {
                        Toast.makeText(activity, R.string.error_no_selected_file,
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Create a copy of the array containing the files to delete
                    final List<FileItem> selectedFiles = new ArrayList<>(selectedItems);

                    // Check whether to pluralize the item or items text
                    String pluralize = selectedFiles.size() > 1 ? "s" : "";

                    // Name the first selected item as either a folder or a file
                    String target = selectedFiles.get(0).isFolder ? "folder" : "file";

                    // Create and show a dialog prompting for confirmation of delete
                    AlertDialog.Builder dialog =
                            new AlertDialog.Builder(activity);

                    // Set the title and message
                    dialog.setTitle(R.string.dialog_title_delete);
                    dialog.setMessage(
                            activity.getString(R.string.delete_confirm_message,
                            selectedItems.size(), target, pluralize));

                    // Called when the positive action in the dialog is clicked
                    dialog.setPositiveButton(R.string.dialog_delete, new DeleteConfirmListener(activity,
                            selectedFiles));

                    // Called when the negative action in the dialog is clicked
                    dialog.setNegativeButton(R.string.dialog_cancel, null);

                    // Show the dialog
                    dialog.show();

                    return true;

                case R.id.item_select_all:

                    // If not all are selected, select everything; if all already are, clear
                    // instead.
                    if (fileAdapter.getSelectedCount() < fileAdapter.getItemCount()) {
                        // Select all the files in the current directory
                        for (int i = 0; i < fileAdapter.getItemCount(); i++) {
                            // The selection map covers every position; holders exist only for
                            // bound views, so null ones are skipped.
                            fileAdapter.selectedItems.put(i, true);
                            FileAdapter.FileViewHolder holder = fileAdapter.viewHolders.get(i);
                            if (holder != null) {
                                holder.itemView.setActivated(true);
                                CheckBox checkBox = holder.checkBox;
                                if (checkBox != null) {
                                    checkBox.setChecked(true);
                                }
                            }
                        }
                    } else {
                        // All files are already selected; clear all
                        fileAdapter.clearSelection();
                    }

                    int selectedFileCount = fileAdapter.getSelectedCount();

                    // Clearing everything ends the action mode rather than showing a zero count.
                    if (selectedFileCount == 0) {
                        finishActionMode();
                    } else {
                        // Update the number of selected items in the title
                        actionMode.setTitle(activity.getString(R.string.selected_item_count,
                                selectedFileCount));
                        // Share stays only while no folder is selected; re-preparing the menu
                        // applies it.
                        canShare = true;
                        for (FileItem selectedItem : fileAdapter.getSelectedItems()) {
                            canShare &= !selectedItem.isFolder;
                        }
                        actionMode.invalidate();
                    }

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Show the action items menu
            mode.getMenuInflater().inflate(R.menu.menu_gen_files_action_mode, menu);

            // Enable selection mode for the adapter and refresh it
            fileAdapter.selectionMode = true;
            // Full refresh so every visible row redraws for selection mode.
            fileAdapter.notifyDataSetChanged();

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clear selected files
            fileAdapter.clearSelection();

            // Disable selection mode for the adapter and refresh it
            fileAdapter.selectionMode = false;
            fileAdapter.notifyDataSetChanged();

            // Clear the reference to the action mode
            actionMode = null;

            // Update state
            actionModeActive = false;
        }
    }

    public FileActionModeController(ConvertedFilesActivity activity, FileAdapter fileAdapter) {

        // Set up the data
        this.activity = activity;
        appContext = activity.getApplicationContext();

        this.fileAdapter = fileAdapter;

        // Initialize the "share" MenuItem to not visible
        canShare = false;

        // Set up the callback
        actionModeCallback = new ActionModeCallback();
    }

    // Select or deselect the specified position
    public void toggleSelection(int position) {

        // Show the action mode and toolbar if they are not visible
        if (actionMode == null)
            actionMode = activity.startSupportActionMode(actionModeCallback);

        // Select or deselect this view; show the selected state if it's selected
        FileAdapter.FileViewHolder holder = fileAdapter.viewHolders.get(position);
        boolean selected = fileAdapter.selectedItems.get(position, false);
        SparseBooleanArray selectedPositions = fileAdapter.selectedItems;
        CheckBox checkBox;
        if (selected) {
            selectedPositions.delete(position);
            holder.itemView.setActivated(false);
            checkBox = holder.checkBox;
            if (checkBox != null)
                checkBox.setChecked(false);
        } else {
            selectedPositions.put(position, true);
            holder.itemView.setActivated(true);
            checkBox = holder.checkBox;
            if (checkBox != null)
                checkBox.setChecked(true);
        }

        // Update the number of selected items in the title
        int selectedFileCount = fileAdapter.getSelectedCount();

        if (selectedFileCount == 0) {
            // Close the action mode and toolbar
            actionMode.finish();
            actionMode = null;
        } else {
            // Update the number of selected items in the title
            actionMode.setTitle(activity.getString(R.string.selected_item_count,
                    selectedFileCount));
            actionMode.invalidate();

            // Fetched before the loop so visibility can be set right after canShare is computed.
            MenuItem shareItem = actionMode.getMenu().findItem(R.id.item_share);

            // Show the share item unless a folder is selected
            canShare = true;

            // Hide the share item if any of the selected items is a folder
            for (FileItem item : fileAdapter.getSelectedItems()) {
                // Folders cannot be shared.
                if (item.isFolder) {
                    canShare = false;
                    break;
                }
            }

            shareItem.setVisible(canShare);
        }
    }

    // Finish action mode if it is active
    public void finishActionMode() {

        // Safe to call when no mode is active; the destroy callback does the cleanup.
        if (actionMode != null)
            actionMode.finish();
    }
}
