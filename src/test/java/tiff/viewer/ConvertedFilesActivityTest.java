/*
 * Robolectric tests of the browser for converted files under "TIFF2IMG Files" in the test storage.
 * Each test builds a folder tree with chosen modified times through file, starts the activity with
 * or without storage permission, then drives it by row taps, long clicks, breadcrumbs, back, up
 * and the action-mode menu. Results are read from adapter.filteredItems, the breadcrumb buttons,
 * the empty-state view, toasts and started intents.
 */
package tiff.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tiff.viewer.TestSupport.*;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class ConvertedFilesActivityTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        root = new File(useStorage(), "TIFF2IMG Files");
    }

    static List<String> names(ConvertedFilesActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileItem item : activity.adapter.filteredItems) {
            names.add(item.name);
        }
        return names;
    }

    private File file(String path, long modified) throws Exception {
        File file = new File(root, path);
        // Parents are made first so deep paths such as a/deeper/page_2.jpg need only one call.
        file.getParentFile().mkdirs();
        // A trailing slash marks a folder; any other path becomes an empty file.
        if (path.endsWith("/")) {
            file.mkdir();
        } else {
            file.createNewFile();
        }
        // The time is set last because adding entries to a folder changes its modified time, so a
        // folder's own call must come after its children's, as with new/ below.
        file.setLastModified(modified);
        return file;
    }

    private ConvertedFilesActivity start() {
        grantStorage();
        return Robolectric.buildActivity(ConvertedFilesActivity.class).setup().get();
    }

    /**
     * row indexes the list's current child views, so it counts on-screen rows from the top.
     */
    private static void tap(ConvertedFilesActivity activity, int row) {
        frame();
        activity.fileList.getChildAt(row).performClick();
        frame();
    }

    private static List<String> breadcrumbs(ConvertedFilesActivity activity) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < activity.breadcrumbLayout.getChildCount(); i++) {
            // Only Button children are crumbs; other children of the layout are skipped.
            if (activity.breadcrumbLayout.getChildAt(i) instanceof Button) {
                parts.add(((Button) activity.breadcrumbLayout.getChildAt(i)).getText().toString());
            }
        }
        return parts;
    }

    private static String empty(ConvertedFilesActivity activity) {
        return activity.emptyLayout.getVisibility() == View.VISIBLE ? activity.emptyMessage.getText().toString() : null;
    }

    @Test
    public void browsesFoldersNewestFirstAndTheirImagesOnly() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_generated_files_dir), empty(start()));

        file("old/", 1_000_000L);
        file("new/b.png", 3_000_000L);
        file("new/a.jpg", 2_000_000L);
        // c.JPEG checks that the image filter ignores case, and notes.txt, though newest, that
        // non-images stay hidden.
        file("new/c.JPEG", 4_000_000L);
        file("new/d.webp", 1_000_000L);
        file("new/notes.txt", 5_000_000L);
        // new/ is timed after its children, so it ends at 2,000,000 against old's 1,000,000 and
        // lists first.
        file("new/", 2_000_000L);
        // loose.jpg, although newest of all, must not appear among the root's rows.
        file("loose.jpg", 9_000_000L);
        ConvertedFilesActivity activity = start();
        assertEquals(List.of("new", "old"), names(activity));
        assertNull(empty(activity));

        tap(activity, 0);
        // Inside new the images come newest first by modified time: 4, 3, 2 and 1 million ms.
        assertEquals(List.of("c.JPEG", "b.png", "a.jpg", "d.webp"), names(activity));
        // Back returns to the root, where row 1 is old, an empty folder with its own empty-state
        // text.
        activity.onBackPressed();
        tap(activity, 1);
        assertEquals(activity.getString(R.string.empty_folder), empty(activity));
    }

    @Test
    public void breadcrumbsBackAndUpMoveThroughTheFolders() throws Exception {
        file("a/page_1.jpg", 1_000L);
        ConvertedFilesActivity activity = start();
        // The root shows no crumbs; inside a folder the trail holds the root's name and the
        // folder's.
        assertEquals(List.of(), breadcrumbs(activity));
        tap(activity, 0);
        assertEquals(List.of("TIFF2IMG Files", "a"), breadcrumbs(activity));
        assertEquals(new File(root, "a").getPath(), activity.currentPath);

        // Child 2 is the crumb of a, the current folder, so clicking it keeps the path; child 0 is
        // the root crumb, which returns there and clears the trail.
        activity.breadcrumbLayout.getChildAt(2).performClick();
        assertEquals(new File(root, "a").getPath(), activity.currentPath);
        activity.breadcrumbLayout.getChildAt(0).performClick();
        assertEquals(root.getPath(), activity.currentPath);
        assertEquals(List.of(), breadcrumbs(activity));

        tap(activity, 0);
        activity.onBackPressed();
        assertEquals(root.getPath(), activity.currentPath);
        tap(activity, 0);
        // Up in a subfolder returns to the root like back; only up at the root finishes the
        // activity.
        up(activity);
        assertEquals(root.getPath(), activity.currentPath);
        assertFalse(activity.isFinishing());
        up(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnImageViewsItThroughTheFileProvider() throws Exception {
        File image = file("a/page_1.jpg", 1_000L);
        ConvertedFilesActivity activity = start();
        tap(activity, 0);

        tap(activity, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProvider.getUriForFile(activity, "tiff.viewer.provider", image), view.getData());
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/*", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // checkActivities(true) makes Robolectric fail any intent no activity resolves, standing
        // for a device without an image viewer, and the activity answers with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, 0);
        assertEquals(activity.getString(R.string.error_not_found_image_viewer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionTogglesRowsSelectsAllAndSharesOnlyFiles() throws Exception {
        file("a/x.jpg", 3_000L);
        file("a/y.jpg", 2_000L);
        file("a/z.jpg", 1_000L);
        file("b/", 1_000L);
        ConvertedFilesActivity activity = start();

        frame();
        // At the root row 0 is a, timed by creating its files now, above b's 1,000 ms; with a
        // folder selected, Share is hidden.
        activity.fileList.getChildAt(0).performLongClick();
        ActionMode mode = activity.selection.actionMode;
        assertEquals(activity.getString(R.string.selected_item_count, 1), mode.getTitle().toString());
        assertFalse(mode.getMenu().findItem(R.id.item_share).isVisible());
        // Tapping the only selected row deselects it, which ends action mode.
        tap(activity, 0);
        assertNull(activity.selection.actionMode);
        assertFalse(activity.selection.actionModeActive);

        // Outside selection a tap opens a, whose rows are x, y, z, newest first.
        tap(activity, 0);
        frame();
        activity.fileList.getChildAt(0).performLongClick();
        tap(activity, 1);
        mode = activity.selection.actionMode;
        assertEquals(activity.getString(R.string.selected_item_count, 2), mode.getTitle().toString());
        // In action mode taps toggle: z adds a third, and y's second tap removes it, leaving x and
        // z, files only, so Share shows.
        tap(activity, 2);
        tap(activity, 1);
        assertEquals(activity.getString(R.string.selected_item_count, 2), mode.getTitle().toString());
        assertTrue(mode.getMenu().findItem(R.id.item_share).isVisible());

        mode.getMenu().performIdentifierAction(R.id.item_share, 0);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; its stream
        // list keeps row order.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> sent = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(FileProvider.getUriForFile(activity, "tiff.viewer.provider", new File(root, "a/x.jpg")),
                FileProvider.getUriForFile(activity, "tiff.viewer.provider", new File(root, "a/z.jpg"))), sent);

        // Select all toggles: the first call selects all three rows, the second clears them and
        // closes action mode.
        mode.getMenu().performIdentifierAction(R.id.item_select_all, 0);
        assertEquals(3, activity.adapter.getSelectedCount());
        assertEquals(activity.getString(R.string.selected_item_count, 3), mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.item_select_all, 0);
        assertEquals(0, activity.adapter.getSelectedCount());
        assertNull(activity.selection.actionMode);
    }

    @Test
    public void deleteConfirmsThenRemovesFilesAndFoldersAndReloads() throws Exception {
        file("a/page_1.jpg", 1_000L);
        file("a/deeper/page_2.jpg", 1_000L);
        file("b/", 2_000L);
        ConvertedFilesActivity activity = start();
        frame();
        // At the root a, timed now, is row 0 and b row 1, so this long click and tap select both
        // folders.
        activity.fileList.getChildAt(0).performLongClick();
        tap(activity, 1);

        activity.selection.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_title_delete), title(confirm));
        assertEquals(activity.getString(R.string.delete_confirm_message, 2, "folder", "s"), message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Deleting runs on deleteTask, which must finish before disk and UI are checked.
        await(() -> activity.deleteTask.getStatus() == AsyncTask.Status.FINISHED);

        assertFalse(new File(root, "a").exists());
        assertFalse(new File(root, "b").exists());
        assertFalse(activity.taskDialog.isShowing());
        // The toast carries the counts 2 and 2, and the list reloads empty with the root's
        // empty-state text.
        assertEquals(activity.getString(R.string.deleted_files_count, 2, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), names(activity));
        assertEquals(activity.getString(R.string.empty_generated_files_dir), empty(activity));
    }

    @Test
    public void asksForStorageAndClosesWhenRefused() throws Exception {
        file("a/", 1_000L);
        // With a rationale due, the activity explains first in a dialog, and refusing there
        // finishes it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ConvertedFilesActivity explained = Robolectric.buildActivity(ConvertedFilesActivity.class).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(explained.getString(R.string.message_perms_needed), message(rationale));
        click(rationale, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(explained.isFinishing());

        // Without a rationale it requests permission at once under code 150 and lists nothing
        // until granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        ConvertedFilesActivity activity = Robolectric.buildActivity(ConvertedFilesActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(150, request.requestCode);
        assertEquals(List.of(), names(activity));
        grantStorage();
        // A granted result loads the folder list, while a denied one finishes the activity.
        activity.onRequestPermissionsResult(150, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("a"), names(activity));
        activity.onRequestPermissionsResult(150, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
