/*
 * Robolectric tests that drive MainActivity the way a user would, against a shared storage folder
 * that setUp refills before each test. The start helper grants storage access, launches the
 * launcher activity and waits for the progress bar to hide. The tests then read the adapter's
 * filtered list or the intents the activity started. Permission tests instead launch without a
 * grant and answer the dialog or call onRequestPermissionsResult directly. Two TIFFs in different
 * folders, with extensions in different case, sit beside a PNG and a text file, so the expected
 * list shows both which files the scan picks and how deep it looks.
 */
package tiff.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tiff.viewer.TestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fresh per test: useStorage empties target/storage, so files written by one test never show
     * up in another.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = useStorage();
        // Each pair of sizes is one page, so this file has a single 20 by 10 page; the two
        // non-TIFF files exist only so the expected list proves they are skipped.
        writeTiff(new File(storage, "scan.tif"), 20, 10);
        writeTiff(new File(storage, "docs/deep/fax.TIFF"), 10, 20);
        new File(storage, "photo.png").createNewFile();
        new File(storage, "notes.txt").createNewFile();
    }

    /**
     * Sorts the names because the scan order is not what these tests check; it reads
     * filteredItems, so the result reflects any search in force.
     */
    private static List<String> listed(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileItem item : activity.adapter.filteredItems) {
            names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    private static MainActivity start() throws Exception {
        // The grant comes before launch, so no rationale dialog or permission request interrupts,
        // and the scan starts straight away.
        grantStorage();
        MainActivity activity = (MainActivity) launch().get();
        // The progress bar going back to GONE is the sign used throughout these tests that the
        // background scan has delivered its list.
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    private static void search(MainActivity activity, String text) throws Exception {
        Toolbar bar = toolbar(activity);
        // The search item is expanded first, as a user would do by tapping it, and only then is
        // its SearchView queried.
        bar.getMenu().findItem(R.id.menu_search).expandActionView();
        SearchView view = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
        view.setQuery(text, false);
        // Waits until the RecyclerView has laid out one child per filtered item, so a row click
        // after this hits the filtered rows.
        await(() -> activity.recyclerView.getChildCount() == activity.adapter.getItemCount());
    }

    @Test
    public void listsTiffFilesInSharedStorageAndItsSubfolders() throws Exception {
        MainActivity activity = start();

        // fax.TIFF is found two folders down and despite its upper-case extension, while photo.png
        // and notes.txt are left out.
        assertEquals(List.of("fax.TIFF", "scan.tif"), listed(activity));
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.noFileView.getVisibility());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClearingShowsAll() throws Exception {
        MainActivity activity = start();

        // The query is upper case and the name lower case, so a match here shows the filter
        // ignores case.
        search(activity, "FAX");
        assertEquals(List.of("fax.TIFF"), listed(activity));
        assertEquals(1, activity.recyclerView.getChildCount());

        // An empty query brings back every scanned file, not an empty list.
        search(activity, "");
        assertEquals(List.of("fax.TIFF", "scan.tif"), listed(activity));

        // Android filters on a worker thread (Robolectric's filter runs at once): only publishing
        // the results on the main thread may change the rows.
        ((ui.explorer.FileAdapterFilter) activity.adapter.getFilter()).performFiltering("scan");
        // Still both files: performFiltering alone left filteredItems unchanged.
        assertEquals(List.of("fax.TIFF", "scan.tif"), listed(activity));
    }

    @Test
    public void tappingARowOpensTheViewerOnTheFileShownThere() throws Exception {
        MainActivity activity = start();
        // Taken from the unfiltered list at index 1; after the search narrows the list to it, that
        // file sits in row 0, so opening the wrong file would show if the click used the
        // unfiltered position.
        FileItem second = activity.files.get(1);
        search(activity, second.name);

        activity.recyclerView.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second.path, started.getStringExtra("path"));
    }

    @Test
    public void refusedBeforeExplainsThenOkAsksAgainAndDenyCloses() throws Exception {
        // With the rationale flag set and no grant, the activity is expected to explain first, in
        // a dialog, before asking the system.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity activity = (MainActivity) launch().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name), title(dialog));
        assertEquals(activity.getString(R.string.message_perms_needed), message(dialog));
        // Nothing has been requested yet; only the dialog's positive button leads to the request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertFalse(activity.isFinishing());

        // A second launch sees the same rationale flag and so shows the dialog again; its negative
        // button closes the activity instead of asking.
        MainActivity second = (MainActivity) launch().get();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void systemRequestRefusedClosesAndGrantedScans() throws Exception {
        // No grant and no rationale flag: the system request is made at once, and no scan has run,
        // so files stays empty.
        MainActivity activity = (MainActivity) launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(activity.files.isEmpty());

        // The shadow grant is set to agree with the granted result passed next, just as the system
        // would have recorded it.
        grantStorage();
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(List.of("fax.TIFF", "scan.tif"), listed(activity));

        // A denial closes the activity even though a scan has already succeeded.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshScansAgain() throws Exception {
        MainActivity activity = start();
        // Written after the first scan has finished, so only the refresh can make new.tiff appear
        // in the list.
        writeTiff(new File(storage, "new.tiff"), 5, 5);

        menu(activity, R.id.item_refresh);
        await(() -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals(List.of("fax.TIFF", "new.tiff", "scan.tif"), listed(activity));
    }

    @Test
    public void openFilePicksATiffDocumentAndOpensItInTheViewer() throws Exception {
        MainActivity activity = start();
        menu(activity, R.id.item_open_file);

        // The chooser uses request code 1, the same number as the permission request; the two
        // arrive through different callbacks.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        // The chooser intent also sits in the plain started-activity queue; this call takes it
        // off, so the later null check sees only what the result handler starts.
        assertEquals(chooser.intent, shadowOf(activity).getNextStartedActivity());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(List.of("image/x-tiff", "image/tiff"),
                Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));

        // A cancelled pick starts nothing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri picked = Uri.parse("content://tiff.viewer.provider/external/scan.tif");
        // The picked content URI reaches the viewer as the intent's data rather than as a path
        // extra.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picked, viewer.getData());
    }

    @Test
    public void menuOpensConvertedFilesAndAboutAndExitCloses() throws Exception {
        MainActivity activity = start();

        menu(activity, R.id.item_converted_files);
        assertEquals(ConvertedFilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity, R.id.item_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        menu(activity, R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appStartRunsTheApplicationAndShowsTheBanner() throws Exception {
        MainActivity activity = start();

        assertTrue(activity.getApplication() instanceof MainApplication);
        assertTrue(AppCompatDelegate.isCompatVectorFromResourcesEnabled());
        // Non-null only because the application's startup set a request configuration; the stub
        // MobileAds keeps whatever was set last.
        assertNotNull(MobileAds.getRequestConfiguration());
        AdView banner = activity.findViewById(R.id.ad_view);
        assertEquals("Ad", banner.getText().toString());
        // The stub banner gets its "Ad" text and a minimum height only in loadAd, so both checks
        // show that an ad was requested and that the banner was laid out.
        assertTrue(banner.getHeight() > 0);
    }
}
