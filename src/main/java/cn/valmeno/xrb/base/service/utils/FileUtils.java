package cn.valmeno.xrb.base.service.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

/**
 * The app's files: cached text per account, downloads, picked documents and sizes.
 */
public class FileUtils {

    private static File downloadDir;

    /**
     * The file that createDownloadFile last chose.
     */
    public static File targetFile;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The length in bytes; 0 when there is no such file.
     */
    public static long fileSize(String path) {
        return new File(path).length();
    }

    /**
     * "512B", "1.5KB", "2.25MB", "1GB": two decimals at most.
     */
    public static String formatFileSize(String bytes) {
        double size = Long.parseLong(bytes);
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size) + units[unit];
    }

    /**
     * Replaces the characters a file name may not hold with '_' and creates the parent folders.
     */
    public static String buildSafePath(String path) {
        File file = new File(path);
        File safe = new File(file.getParentFile(), file.getName().replaceAll("[\\\\:*?\"<>|]", "_"));
        safe.getParentFile().mkdirs();
        return safe.getPath();
    }

    public static String getBoardActivityPath(Context context, String serviceToken) {
        return new File(context.getFilesDir(), serviceToken + File.separator + "activity").getPath();
    }

    public static String getPayInfoPath(Context context, String serviceToken) {
        return new File(context.getFilesDir(), serviceToken + File.separator + "pay").getPath();
    }

    /**
     * @return the UTF-8 text of the file, or null when it cannot be read
     */
    public static String readTextFile(File file) {
        try (InputStream input = new FileInputStream(file)) {
            return new String(readAll(input), StandardCharsets.UTF_8);
        } catch (IOException e) {
            QtLog.logError("read " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the text as UTF-8 to dir/fileName, replacing it; the folder is created when missing.
     */
    public static void writeStringToFile(String text, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream output = new FileOutputStream(new File(folder, fileName))) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QtLog.logError("write " + fileName + " failed: " + e.getMessage());
        }
    }

    /**
     * A local path of the picked document: a file URI's own path, else a copy in the cache folder.
     *
     * @return null when the content cannot be read
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        }
        if (name != null) {
            name = new File(name).getName();
        }
        File copy = new File(buildSafePath(new File(context.getCacheDir(), "picked" + File.separator + name).getPath()));
        try (InputStream input = resolver.openInputStream(uri); OutputStream output = new FileOutputStream(copy)) {
            if (input == null) {
                return null;
            }
            output.write(readAll(input));
            return copy.getPath();
        } catch (IOException e) {
            QtLog.logError("copy " + uri + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Chooses the app's download folder, creating it.
     */
    public static void initDownloadDir(Context context) {
        downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            downloadDir = new File(context.getFilesDir(), "download");
        }
        downloadDir.mkdirs();
    }

    /**
     * Sets targetFile to the named file of the download folder, an earlier download removed.
     */
    public static void createDownloadFile(String fileName) {
        targetFile = new File(downloadDir, fileName);
        targetFile.delete();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
