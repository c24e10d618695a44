package tiff.viewer;

import static org.junit.Assert.assertEquals;
import static tiff.viewer.TestSupport.*;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private static List<String> listed(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileItem item : activity.adapter.filteredItems) {
            names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsTiffFilesInSharedStorageAndItsSubfolders() throws Exception {
        useStorage(storage.getRoot());
        grantStorage();
        writeTiff(new File(storage.getRoot(), "scan.tif"), 20, 10);
        writeTiff(new File(storage.getRoot(), "docs/deep/fax.TIFF"), 10, 20);
        new File(storage.getRoot(), "photo.png").createNewFile();
        new File(storage.getRoot(), "notes.txt").createNewFile();

        MainActivity activity = (MainActivity) launch().get();
        await(() -> activity.progressBar.getVisibility() == View.GONE && activity.adapter.getItemCount() > 0);

        assertEquals(List.of("fax.TIFF", "scan.tif"), listed(activity));
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.noFileView.getVisibility());
    }
}
