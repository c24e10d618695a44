/*
 * Robolectric tests of the viewer's convert dialog, which writes TIFF pages as image files under
 * the "TIFF2IMG Files" folder of the test storage. Each test opens a three-page TIFF written by
 * writeTiff, drives the dialog through convert, waits for the task and then inspects the output
 * files, toasts, dialogs and next started activity. The last test checks the loading dialog and
 * interstitial of ConvertedFilesActivity, with the main looper's clock advanced by hand.
 */
package tiff.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tiff.viewer.TestSupport.*;
import static tiff.viewer.ViewerActivityTest.*;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private File storage;
    private File tiff;
    private File output;

    @Before
    public void setUp() throws Exception {
        // output is only a path here; conversions are expected to create it along with the
        // subfolder named in the dialog.
        storage = useStorage();
        tiff = writeTiff(new File(storage, "scan.tif"), PAGES);
        output = new File(storage, "TIFF2IMG Files");
    }

    /** Fills in the convert dialog and presses Convert; returns the dialog. */
    private static AlertDialog convert(ViewerActivity activity, String folder, int pages, int format, float quality)
            throws Exception {
        // The dialog is taken as the latest one shown, so nothing else may appear between opening
        // the menu and this lookup.
        menu(activity, R.id.item_convert);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText(folder);
        ((RadioButton) dialog.findViewById(pages)).setChecked(true);
        ((RadioButton) dialog.findViewById(format)).setChecked(true);
        // A quality of 0 or less leaves the slider at its default, the baseline that the
        // low-quality case is measured against.
        if (quality > 0) {
            ((Slider) dialog.findViewById(R.id.image_quality)).setValue(quality);
        }
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // A null task counts as done because rejected input keeps the dialog open without starting
        // one; otherwise the helper waits for FINISHED.
        await(() -> activity.convertTask == null || activity.convertTask.getStatus() == AsyncTask.Status.FINISHED);
        return dialog;
    }

    private ViewerActivity openGranted() throws Exception {
        // Granting storage first sends the convert menu straight to the dialog instead of the
        // permission path tested below.
        grantStorage();
        return open(byPath(tiff));
    }

    private static void assertImage(File file, String signature, int page) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The first 12 bytes are read as ISO-8859-1 so each byte becomes exactly one char, and
        // (?s) lets a dot match any byte, newline included, so the pattern can test raw signature
        // bytes.
        String head = new String(bytes, 0, 12, "ISO-8859-1");
        assertTrue(file + " starts with " + head, head.matches("(?s)" + signature));
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        // PAGES holds a width then a height for each page, so page 1 is checked against entries 2
        // and 3.
        assertEquals(PAGES[page * 2], image.getWidth());
        assertEquals(PAGES[page * 2 + 1], image.getHeight());
    }

    @Test
    public void convertsTheCurrentPageInTheChosenFormatAndQuality() throws Exception {
        ViewerActivity activity = openGranted();
        // One next press moves to the second page, so each output below must have the second
        // page's size even though its file is named page_1.
        press(activity, activity.nextButton);

        convert(activity, "jpg", R.id.rdCurrentPage, R.id.rdJPG, 0);
        assertEquals(100, activity.progressDialog.getProgress());
        assertFalse(activity.progressDialog.isShowing());
        convert(activity, "png", R.id.rdCurrentPage, R.id.rdPNG, 0);
        convert(activity, "webp", R.id.rdCurrentPage, R.id.rdWEBP, 0);
        // Quality 5 must give a JPEG smaller than the default-quality one in jpg, as checked
        // below.
        convert(activity, "low", R.id.rdCurrentPage, R.id.rdJPG, 5);

        String jpeg = "\u00FF\u00D8\u00FF.*";
        assertImage(new File(output, "jpg/page_1.jpg"), jpeg, 1);
        assertImage(new File(output, "png/page_1.png"), "\u0089PNG.*", 1);
        assertImage(new File(output, "webp/page_1.webp"), "RIFF....WEBP", 1);
        assertImage(new File(output, "low/page_1.jpg"), jpeg, 1);
        assertTrue(new File(output, "low/page_1.jpg").length() < new File(output, "jpg/page_1.jpg").length());
        // A current-page conversion writes exactly one file.
        assertEquals(1, new File(output, "jpg").list().length);
    }

    @Test
    public void convertsAllPages() throws Exception {
        ViewerActivity activity = openGranted();

        convert(activity, "all", R.id.rdAllPages, R.id.rdPNG, 0);

        assertEquals(List.of("page_1.png", "page_2.png", "page_3.png"), sorted(new File(output, "all").list()));
        for (int page = 0; page < 3; page++) {
            assertImage(new File(output, "all/page_" + (page + 1) + ".png"), "\u0089PNG.*", page);
        }
        assertEquals(100, activity.progressDialog.getProgress());
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void aConversionOpensConvertedFilesOnItsFolderWithTheSuccessDialog() throws Exception {
        ViewerActivity activity = openGranted();
        convert(activity, "result", R.id.rdAllPages, R.id.rdJPG, 0);

        // A finished conversion starts ConvertedFilesActivity with action SHOW_RESULT and the
        // output subfolder as initialPath.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConvertedFilesActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("SHOW_RESULT", shown.getAction());
        String folder = new File(output, "result").getPath();
        assertEquals(folder, shown.getStringExtra("initialPath"));

        // Building that activity from the captured intent shows where the user lands: the
        // converted files plus a success dialog.
        ConvertedFilesActivity result = Robolectric.buildActivity(ConvertedFilesActivity.class, shown).setup().get();
        List<String> listed = ConvertedFilesActivityTest.names(result);
        assertEquals(List.of("page_1.jpg", "page_2.jpg", "page_3.jpg"), sorted(listed.toArray(new String[0])));
        AlertDialog success = null;
        // The convert dialog is an AlertDialog too, so the loop keeps the last one shown, which
        // must be the success dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                success = (AlertDialog) dialog;
            }
        }
        assertEquals(result.getString(R.string.dialog_title_successful), title(success));
        assertEquals(result.getString(R.string.result_message_success, folder), message(success));
    }

    @Test
    public void badInputKeepsTheDialogOpenAndAFailedDecodeOnlyToasts() throws Exception {
        ViewerActivity activity = openGranted();

        // A name of spaces only is rejected with a toast and the dialog stays up for correction.
        AlertDialog dialog = convert(activity, "  ", R.id.rdCurrentPage, R.id.rdJPG, 0);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_empty_folder_name), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        convert(activity, "first", R.id.rdCurrentPage, R.id.rdJPG, 0);
        File earlier = new File(output, "first/page_1.jpg");
        byte[] before = Files.readAllBytes(earlier.toPath());
        // Consumes the activity started by the first successful conversion, so the later
        // assertNull sees only what the broken conversion starts.
        shadowOf(activity).getNextStartedActivity();
        // An existing folder name is refused even with other pages and format: the folder keeps
        // its single file, byte for byte.
        dialog = convert(activity, "first", R.id.rdAllPages, R.id.rdPNG, 0);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_folder_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("page_1.jpg"), Arrays.asList(new File(output, "first").list()));
        assertArrayEquals(before, Files.readAllBytes(earlier.toPath()));
        dialog.dismiss();

        // The TIFF is overwritten after the viewer opened it, so the failure comes from the
        // conversion's own decode; it only toasts, starts no result screen and closes the progress
        // dialog.
        Files.write(tiff.toPath(), "not a tiff".getBytes());
        convert(activity, "broken", R.id.rdCurrentPage, R.id.rdJPG, 0);
        assertEquals("Not a TIFF file: " + tiff.getPath(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void convertAsksForWritePermissionFirst() throws Exception {
        // With a rationale due for write access, the convert menu first shows an explanation
        // dialog instead of the convert dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ViewerActivity activity = open(byPath(tiff));

        menu(activity, R.id.item_convert);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_perms_needed), message(rationale));
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(150, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // A partial grant, write denied, must not open the convert dialog, so the rationale stays
        // the latest dialog.
        activity.onRequestPermissionsResult(150, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertSame(rationale, ShadowDialog.getLatestDialog());

        grantStorage();
        // Only a result with both permissions granted opens the convert dialog.
        activity.onRequestPermissionsResult(150, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog convert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(convert.isShowing());
        assertNotNull(convert.findViewById(R.id.folder_name));
    }

    @Test
    public void theInterstitialShowsNoSoonerThanThreeSecondsAfterItsLoadBegan() throws Exception {
        grantStorage();
        // The result folder is made directly so the result screen starts without running a
        // conversion.
        new File(output, "result").mkdirs();
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), ConvertedFilesActivity.class)
                .setAction("SHOW_RESULT").putExtra("initialPath", new File(output, "result").getPath());
        ConvertedFilesActivity activity;
        // A launch does not always create loadingDialog, so the activity is rebuilt until one
        // does.
        do {
            activity = Robolectric.buildActivity(ConvertedFilesActivity.class, shown).setup().get();
        } while (activity.loadingDialog == null);

        assertTrue(activity.loadingDialog.isShowing());
        assertNotNull(activity.interstitialAd);
        // At 2900 ms the dialog and ad must still be there; the next 100 ms reach 3000 ms, when
        // the dialog closes and interstitialAd is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertTrue(activity.loadingDialog.isShowing());
        assertNotNull(activity.interstitialAd);

        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertFalse(activity.loadingDialog.isShowing());
        assertNull(activity.interstitialAd);
    }
}
