package tiff.viewer;

import static tiff.viewer.TestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import model.FileItem;

/**
 * Not a test: the README's start command. Opens the app from its launcher entry, storage permission
 * granted, over the folder given as -Dstorage as the device's shared storage; prints each row the
 * main screen lists (or its empty-state text) and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // -Dstorage defaults to the working directory and is made absolute before use.
        useStorage(new File(System.getProperty("storage", ".")).getAbsoluteFile());
        grantStorage();
        MainActivity activity = (MainActivity) launch().get();
        // Rows are read only after loading ends, which is signalled by the progress bar becoming
        // GONE.
        await(() -> activity.progressBar.getVisibility() == View.GONE);

        // The empty-state text is printed only when the no-file view is shown.
        if (activity.noFileView.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) activity.noFileView.getChildAt(0)).getText());
        }
        for (FileItem item : activity.adapter.filteredItems) {
            System.out.println(item.name + " | " + item.sizeText + " | "
                    + activity.adapter.dateFormat.format(new Date(item.dateModified)) + " | " + item.path);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream does not create folders, so target/ must already exist.
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
