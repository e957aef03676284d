/*
 * Starts the device camera on a file path handed in through CameraParameters, then reports that
 * path back to the caller when the camera says it succeeded and the file holds data. The flow runs
 * onCreate (check, prepare the folder, launch), then onActivityResult (check the file, set the
 * result, finish).
 */
package im.valmeno.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;

import im.valmeno.album.bean.CameraParameters;

import java.io.File;

/**
 * Hands the photo over to the device's camera app, writing into the requested path, and returns
 * that path as KEY_RETURN_TAKE_IMAGE once the photo is there.
 */
public class CameraActivity extends Activity {

    private String outPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraParameters parameters = getIntent().getParcelableExtra(CameraParameters.KEY);
        outPath = parameters == null ? null : parameters.getOutPath();
        // After the activity is recreated, the camera was already launched by the first onCreate,
        // so only outPath is restored from the intent and nothing is started a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A missing path or no app that handles image capture ends the activity at once with a
        // warning and no result set.
        if (outPath == null || intent.resolveActivity(getPackageManager()) == null) {
            ToastHelper.showWarning(this, "没有可用的相机");
            finish();
            return;
        }
        File file = new File(outPath);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        // The camera app writes through a content URI from FileProvider, so the authority built
        // here must match a FileProvider the app declares. The write grant flag lets the other app
        // write to it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File.length is 0 for a missing or empty file, so an OK from the camera with no photo
        // written still comes back as cancelled.
        if (resultCode == RESULT_OK && new File(outPath).length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("KEY_RETURN_TAKE_IMAGE", outPath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
