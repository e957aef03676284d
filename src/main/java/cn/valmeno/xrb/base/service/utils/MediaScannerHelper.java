package cn.valmeno.xrb.base.service.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds new files to the device's media library, so that galleries show them.
 */
public class MediaScannerHelper {

    private final Context context;

    public MediaScannerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scanFile(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
