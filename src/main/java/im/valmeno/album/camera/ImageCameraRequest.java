/*
 * A builder: filePath and requestCode are set first, then start packs image-mode CameraParameters
 * with that output path into an intent and starts CameraActivity for a result. If they are not
 * set, the request code stays 0 and the path stays null.
 */
package im.valmeno.album.camera;

import android.app.Activity;
import android.content.Intent;

import im.valmeno.album.bean.CameraParameters;
import im.valmeno.album.ui.CameraActivity;

/**
 * Takes one photo into filePath; the path comes back as KEY_RETURN_TAKE_IMAGE under the request
 * code.
 */
public class ImageCameraRequest {

    private final Activity activity;
    private String filePath;
    private int requestCode;

    public ImageCameraRequest(Activity activity) {
        this.activity = activity;
    }

    public ImageCameraRequest filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ImageCameraRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        CameraParameters parameters = new CameraParameters().setCameraMode(CameraParameters.CAMERA_IMAGE).setOutPath(filePath);
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraParameters.KEY, parameters);
        activity.startActivityForResult(intent, requestCode);
    }
}
