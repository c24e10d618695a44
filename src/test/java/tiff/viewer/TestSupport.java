package tiff.viewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Shared steps of the Robolectric tests: shared storage, storage permission, TIFF files, waiting
 * for the app's background tasks.
 */
public final class TestSupport {

    static {
        // Native graphics set up their JNI class references on first use; done here on the test
        // thread, so that Glide's and the tasks' worker threads don't race to do it first.
        try (java.io.FileInputStream in = new java.io.FileInputStream("pom.xml")) {
            // Only that the file opens matters, not its content; the relative path needs the
            // project folder as working directory.
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an empty target/storage the device's shared storage (one folder: FileProvider keeps its root). */
    public static File useStorage() throws Exception {
        File folder = new File("target/storage").getAbsoluteFile();
        if (folder.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(folder.toPath())) {
                // Deepest paths first (reverse order), since a folder deletes only once empty;
                // this keeps files of earlier tests out.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        folder.mkdirs();
        useStorage(folder);
        return folder;
    }

    /** Makes folder the device's shared storage. */
    public static void useStorage(File folder) {
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a TIFF with one page of each given width and height, each page filled with its own grey. */
    public static File writeTiff(File file, int... sizes) throws Exception {
        // sizes come in width, height pairs: {30, 20, 40, 10} writes a 30x20 page, then a 40x10
        // page. An odd count throws on the last pair.
        file.getParentFile().mkdirs();
        // next() throws NoSuchElementException if the JDK offers no TIFF writer.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < sizes.length; i += 2) {
                BufferedImage page = new BufferedImage(sizes[i], sizes[i + 1], BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < sizes[i + 1]; y++) {
                    for (int x = 0; x < sizes[i]; x++) {
                        // The colour depends on i (0, 2, 4 for pages 0, 1, 2), so pages differ;
                        // the mask keeps it within 24-bit RGB.
                        page.setRGB(x, y, (x * 7 + y * 13 + i * 40) & 0xFFFFFF);
                    }
                }
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return file;
    }

    /** Starts the app's launcher activity as the system does. */
    public static ActivityController<Activity> launch() throws Exception {
        // Resolves the launcher from the manifest instead of naming an activity, so the test
        // follows whatever the manifest declares.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until done holds, while the app's background tasks work. */
    public static void await(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds, each a frame plus a 10 ms sleep, so it fails after about 10 seconds
        // of wall time.
        for (int i = 0; i < 1000; i++) {
            frame();
            if (done.call()) {
                return;
            }
            // The sleep lets worker threads progress; the main looper runs only inside frame().
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The activity's action bar: its own Toolbar, or the one AppCompat made. */
    public static Toolbar toolbar(Activity activity) {
        Toolbar own = activity.findViewById(R.id.toolbar);
        return own != null ? own : activity.findViewById(androidx.appcompat.R.id.action_bar);
    }

    /** Picks an action bar menu item. */
    public static void menu(Activity activity, int id) {
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        // Idling runs what the menu action posted, such as starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the action bar's up button. */
    public static void up(Activity activity) {
        Toolbar bar = toolbar(activity);
        // Clicks each ImageButton child of the toolbar, the up button among them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper through the next frame, so that changed views are laid out. */
    public static void frame() {
        // Idles for one frame delay so Choreographer callbacks run and changed views get laid out.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    public static String title(androidx.appcompat.app.AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a dialog button as the user does. */
    public static void click(androidx.appcompat.app.AlertDialog dialog, int button) {
        // performClick runs the button's listener and the dismissal as a tap does; idling then
        // runs what they post.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestSupport() {
    }
}
