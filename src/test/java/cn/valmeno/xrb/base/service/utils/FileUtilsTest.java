/*
 * Exercises FileUtils on the Robolectric application. A string written under one account's
 * pay-info folder reads back there and not from another account's folder. Byte counts are
 * formatted with a unit suffix. buildSafePath rewrites characters in the file name and creates the
 * parent folder. getPath copies a content URI's stream to a local file that keeps the document's
 * name.
 */
package cn.valmeno.xrb.base.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCachedFileIsReadBackFromItsAccountsFolderOnly() {
        FileUtils.writeStringToFile("{\"plan\":\"free\"}", FileUtils.getPayInfoPath(app, "42"), "42.txt");

        assertEquals("{\"plan\":\"free\"}", FileUtils.readTextFile(new File(FileUtils.getPayInfoPath(app, "42"), "42.txt")));
        // readTextFile returns null for a file that is absent, here because account 7's folder
        // holds no 42.txt.
        assertNull(FileUtils.readTextFile(new File(FileUtils.getPayInfoPath(app, "7"), "42.txt")));
    }

    @Test
    public void sizesAreShownInTheLargestUnitBelow1024() {
        assertEquals("512B", FileUtils.formatFileSize("512"));
        // 1536 / 1024 = 1.5, so the size is shown in KB; 512 is below 1024 and stays in B.
        assertEquals("1.5KB", FileUtils.formatFileSize("1536"));
        // 2359296 / 1024 / 1024 = 2.25, so the size reaches MB.
        assertEquals("2.25MB", FileUtils.formatFileSize(String.valueOf(2359296)));
    }

    @Test
    public void aSafePathKeepsItsFolderAndReplacesWhatAFileNameMayNotHold() {
        String dir = new File(app.getCacheDir(), "downloads").getPath();

        String path = FileUtils.buildSafePath(dir + "/plan: v2?.pdf");

        // The colon and the question mark each become an underscore, while the space and the
        // folder part stay as they were.
        assertEquals(dir + "/plan_ v2_.pdf", path);
        // The parent folder exists after the call even though the test never created it.
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void aPickedDocumentIsCopiedToALocalFileOfTheSameContent() {
        Uri uri = Uri.parse("content://com.example.documents/document/report.txt");
        // Robolectric's content resolver shadow serves these bytes for the URI, so getPath reads
        // them without a real provider.
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("minutes".getBytes(StandardCharsets.UTF_8)));

        String path = FileUtils.getPath(app, uri);

        // The copy takes its name from the last path segment of the URI.
        assertEquals("report.txt", new File(path).getName());
        assertEquals("minutes", FileUtils.readTextFile(new File(path)));
    }
}
