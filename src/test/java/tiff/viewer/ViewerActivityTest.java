/*
 * Robolectric tests of ViewerActivity on a three-page TIFF whose pages each have a different size,
 * so the bitmap on screen reveals which page was decoded. The open helper builds the activity from
 * an intent, either a path extra or a content URI, and settle polls until the document and page
 * tasks are both finished. Every assertion runs only after settle. Failure tests damage or remove
 * the file after or before opening, check the non-cancelable error dialog, repair the file and
 * press Try again. Other tests cover page navigation at both ends, recreation, the menu and up
 * navigation.
 */
package tiff.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tiff.viewer.TestSupport.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    /** Three pages of different sizes, so a wrong page shows. */
    static final int[] PAGES = {30, 20, 40, 10, 50, 60};

    private File storage;
    private File tiff;

    @Before
    public void setUp() throws Exception {
        storage = useStorage();
        // Placed in a subfolder, so the tests can check that the subtitle shows only the file
        // name.
        tiff = writeTiff(new File(storage, "docs/scan.tif"), PAGES);
    }

    static ViewerActivity open(Intent intent) throws Exception {
        // setup() runs the activity to resumed; settle then waits for the work that starts.
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    static Intent byPath(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class).putExtra("path", file.getPath());
    }

    /** Waits until no document or page task runs any more. */
    static void settle(ViewerActivity activity) throws Exception {
        // A task that was never created counts as done, so this also returns when an error stops
        // loading before a task starts.
        await(() -> (activity.documentTask == null || activity.documentTask.getStatus() == AsyncTask.Status.FINISHED)
                && (activity.pageTask == null || activity.pageTask.getStatus() == AsyncTask.Status.FINISHED));
    }

    /**
     * For page 1 this expects a 40 by 10 bitmap, currentPage 1, spinner position 1, and spinner
     * text built from 2 and PAGES.length / 2 = 3.
     */
    static void assertShowsPage(ViewerActivity activity, int page) {
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(PAGES[page * 2], shown.getWidth());
        assertEquals(PAGES[page * 2 + 1], shown.getHeight());
        assertEquals(page, activity.currentPage);
        assertEquals(page, activity.pageSpinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.pagination_text, page + 1, PAGES.length / 2),
                ((TextView) activity.pageSpinner.getSelectedView()).getText().toString());
    }

    /** Presses a Previous or Next button and waits for the page it shows. */
    static void press(ViewerActivity activity, View button) throws Exception {
        // The click only starts a page task, so the page is checked after settle.
        button.performClick();
        settle(activity);
    }

    static AlertDialog errorDialog(ViewerActivity activity, String message) {
        // Takes the most recent dialog; it must not be cancelable, so the only ways out are its
        // buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.dialog_title_error), title(dialog));
        assertEquals(message, message(dialog));
        return dialog;
    }

    @Test
    public void opensAFileByPathOnItsFirstPage() throws Exception {
        ViewerActivity activity = open(byPath(tiff));

        assertEquals("scan.tif", activity.getSupportActionBar().getSubtitle().toString());
        // Page numbers in the list start at 1, while currentPage and spinner positions start at 0.
        assertEquals(List.of(1, 2, 3), activity.pageNumbers);
        assertEquals(3, activity.pageSpinner.getCount());
        assertShowsPage(activity, 0);
        assertEquals(View.VISIBLE, activity.container.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Previous is enabled even on the first page; the navigation test shows that pressing it
        // there stays on page 0.
        assertTrue(activity.prevButton.isEnabled());
        assertTrue(activity.nextButton.isEnabled());
        assertTrue(activity.pageSpinner.isEnabled());
    }

    @Test
    public void opensAContentUriThroughItsFileDescriptorAlsoAfterRecreation() throws Exception {
        // The authority must match the app's FileProvider, which maps target/storage as its single
        // root.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "tiff.viewer.provider", tiff);
        ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), ViewerActivity.class)).setup();
        settle(controller.get());
        assertShowsPage(controller.get(), 0);

        // After recreation the activity loads the document again from the same intent and starts
        // again at page 0.
        ViewerActivity activity = controller.recreate().get();
        settle(activity);
        assertEquals("scan.tif", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(List.of(1, 2, 3), activity.pageNumbers);
        assertShowsPage(activity, 0);
    }

    @Test
    public void nextPreviousAndTheSelectorMoveBetweenPagesWithinTheEnds() throws Exception {
        ViewerActivity activity = open(byPath(tiff));

        press(activity, activity.prevButton);
        assertShowsPage(activity, 0);

        press(activity, activity.nextButton);
        assertShowsPage(activity, 1);
        // From page 1 two presses of Next reach page 2 and then stay there, as it is the last
        // page.
        press(activity, activity.nextButton);
        press(activity, activity.nextButton);
        assertShowsPage(activity, 2);

        press(activity, activity.prevButton);
        assertShowsPage(activity, 1);

        // Choosing spinner position 2 shows the third page, the same as pressing Next would.
        activity.pageSpinner.setSelection(2);
        settle(activity);
        assertShowsPage(activity, 2);
    }

    @Test
    public void aDocumentThatFailsToOpenShowsTheErrorAndTryAgainReloadsIt() throws Exception {
        File missing = new File(storage, "later.tif");
        ViewerActivity activity = open(byPath(missing));
        // The message is the one the TiffBitmapFactory stub puts in its CantOpenFileException when
        // the file cannot be read.
        AlertDialog dialog = errorDialog(activity, "Cannot open file " + missing.getPath());
        assertTrue(activity.pageNumbers.isEmpty());

        // The file appears only after the failure, so the successful load can come only from Try
        // again.
        writeTiff(missing, PAGES);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        settle(activity);

        assertEquals(List.of(1, 2, 3), activity.pageNumbers);
        assertShowsPage(activity, 0);
    }

    @Test
    public void aPageThatFailsToDecodeShowsTheErrorAndTryAgainDecodesThatPage() throws Exception {
        ViewerActivity activity = open(byPath(tiff));
        byte[] good = Files.readAllBytes(tiff.toPath());
        // The file is damaged only after the document is open, so the page count is known and just
        // decoding the next page fails.
        Files.write(tiff.toPath(), "not a tiff".getBytes());

        press(activity, activity.nextButton);
        AlertDialog dialog = errorDialog(activity, "Not a TIFF file: " + tiff.getPath());
        assertEquals(View.GONE, activity.container.getVisibility());

        Files.write(tiff.toPath(), good);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        settle(activity);
        // Try again decodes page 1, the one that failed, and not page 0.
        assertShowsPage(activity, 1);
        assertEquals(View.VISIBLE, activity.container.getVisibility());
    }

    @Test
    public void exitOnTheErrorClosesTheViewer() throws Exception {
        File text = new File(storage, "text.tif");
        // A file with a TIFF name but text content already fails when the document is opened.
        Files.write(text.toPath(), "plain text".getBytes());
        ViewerActivity activity = open(byPath(text));

        click(errorDialog(activity, "Not a TIFF file: " + text.getPath()), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIntentWithoutADocumentOrWithAnotherSchemeShowsTheGlobalError() throws Exception {
        // No path extra and no data: the activity shows the global error and never creates a
        // document task.
        ViewerActivity empty = open(new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class));
        errorDialog(empty, empty.getString(R.string.error_global));
        assertNull(empty.documentTask);

        // An https URI is neither a path nor a content URI, so it gets the same global error.
        ViewerActivity web = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/scan.tif"),
                RuntimeEnvironment.getApplication(), ViewerActivity.class));
        errorDialog(web, web.getString(R.string.error_global));
        assertNull(web.documentTask);
    }

    @Test
    public void menuOpensConvertedFilesAndUpGoesBack() throws Exception {
        ViewerActivity activity = open(byPath(tiff));

        menu(activity, R.id.item_converted_files);
        assertEquals(ConvertedFilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        up(activity);
        assertTrue(activity.isFinishing());
    }
}
