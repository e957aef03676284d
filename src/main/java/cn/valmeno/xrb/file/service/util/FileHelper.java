package cn.valmeno.xrb.file.service.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cn.valmeno.xrb.base.service.utils.FileUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 文件帮助类
 */
public class FileHelper {

    /**
     * Once set it is never recomputed, so a later change in storage state does not move it.
     */
    private static String downloadDir;

    public static void openFile(File file, Context context) throws IOException {
        if (!file.exists()) {
            throw new IOException("[4002]File not exists,Path:"
                    + file.getPath());
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断手机系统版本号
            uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    file);
        } else {
            //把文件file转换成Uri路径
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A name ending in "apk", with or without a dot, goes to the package installer, and any
        // other file is opened for viewing.
        if (file.getName().endsWith("apk")) {
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        intent.setDataAndType(uri, getMimeType(file.getPath()));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setDataAndType(uri, "*/*");
            context.startActivity(intent);
        }
    }

    private static BitmapFactory.Options decodeImageBounds(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which fills outMimeType without allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options;
    }

    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String fileType = "";
        try {
            String fileExtension = getFileExtension(path);
            QtLog.logWarn(String.format("Path: %s, ExtensionName：%s", path, fileExtension));
            if (fileExtension == null || fileExtension.isEmpty()) {
                fileType = null;
            } else {
                if ("mp4".equals(fileExtension) || "gif".equals(fileExtension)) {
                    fileType = MediaMimeHelper.getMimeTypeByExtension(fileExtension);
                } else {
                    String typeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                    fileType = typeFromExtension;
                }
                QtLog.logWarn(String.format("Path: %s, ExtensionName: %s, FileType：%s", path, fileExtension, fileType));
            }
        } catch (Exception e) {
        }
        // A swallowed exception above leaves fileType empty, so this chain still runs.
        if (TextUtils.isEmpty(fileType)) {
            fileType = getMediaMimeType(path);
            if (TextUtils.isEmpty(fileType)) {
                fileType = getImageMimeType(path);
                if (TextUtils.isEmpty(fileType)) {
                    fileType = "*/*";
                }
            }
        }
        return fileType;
    }


    /**
     * Returns "" for a null path and "" or null for non-media files. The retriever is released
     * even when setDataSource fails.
     */
    public static String getMediaMimeType(String path) {
        String result = "";
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (path != null) {
            try {
                mediaMetadataRetriever.setDataSource(path);
                result = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Yields null when the file cannot be decoded as an image.
     */
    public static String getImageMimeType(String path) {
        return decodeImageBounds(path).outMimeType;
    }

    /**
     * 通知媒体扫描器将文件扫描到媒体库中
     */
    public static boolean notifyMediaScanner(Context context, String filePath) {
        // Sends a broadcast carrying the path and also scans the file directly. Returns false only
        // when the context is null.
        if (context == null) {
            return false;
        }
        Intent intent = new Intent("im.valmeno.file.action.MEDIA_SCANNER_SCAN_FILE");
        intent.putExtra("path", filePath);
        context.sendBroadcast(intent);
        scanMediaFile(context, filePath);
        return true;
    }

    /**
     * 扫描文件到媒体库
     */
    public static void scanMediaFile(Context context, String filePath) {
        File file = new File(filePath);
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
    }

    /**
     * 获取后缀名，不包含最后的点(.)
     */
    public static String getFileExtension(String pathOrUrl) {
        if (!TextUtils.isEmpty(pathOrUrl)) {
            int lastIndexOf = pathOrUrl.lastIndexOf('#');
            if (lastIndexOf > 0) {
                pathOrUrl = pathOrUrl.substring(0, lastIndexOf);
            }
            lastIndexOf = pathOrUrl.lastIndexOf('?');
            if (lastIndexOf > 0) {
                pathOrUrl = pathOrUrl.substring(0, lastIndexOf);
            }
            lastIndexOf = pathOrUrl.lastIndexOf('/');
            if (lastIndexOf >= 0) {
                pathOrUrl = pathOrUrl.substring(lastIndexOf + 1);
            }
            if (pathOrUrl.isEmpty()) {
                return "";
            }
            lastIndexOf = pathOrUrl.lastIndexOf('.');
            if (lastIndexOf >= 0) {
                return pathOrUrl.substring(lastIndexOf + 1);
            }
        }
        return "";
    }

    /**
     * Uses BanLi/downloadfile at the external storage root when it is mounted, and otherwise
     * downloadfile under the app's external files directory. If that directory is unavailable it
     * returns null without caching, so a later call tries again.
     */
    public static String getDownloadDir(Context context) {
        if (downloadDir == null) {
            if (FileUtils.isExternalStorageMounted()) {
                downloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "BanLi" + File.separator + "downloadfile";
            } else {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    return null;
                }
                downloadDir = externalFilesDir.getPath() + File.separator + "downloadfile";
            }
        }
        return downloadDir;
    }

    /**
     * Puts the file directly under BanLi, not its downloadfile folder, or under the app's external
     * files directory. Returns null when neither is available.
     */
    public static String getDownloadPath(Context context, String fileName) {
        String filePath = null;
        if (FileUtils.isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getPath();
            filePath = path + File.separator + "BanLi" + File.separator + fileName;
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                filePath = externalFilesDir.getPath() + File.separator + fileName;
            }
        }
        return filePath;
    }

}
