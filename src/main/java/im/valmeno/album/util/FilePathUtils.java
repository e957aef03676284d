package im.valmeno.album.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Paths for new photos taken with the camera. */
public final class FilePathUtils {

    private FilePathUtils() {
    }

    /** A new image file in the device's camera folder. */
    public static String createImagePath() {
        return createImagePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
    }

    /** A new image file, named by the time, in the given folder. */
    public static String createImagePath(File folder) {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".jpg";
        return new File(folder, name).getAbsolutePath();
    }
}
