/*
 * Lets the user crop an image file, passed as the "path" extra, to a square region and returns the
 * saved result to the caller. preInit checks the path, hides the system bars and derives the
 * square crop size from the screen. initListener hands that size to the CropLayout, wires the
 * cancel and crop buttons and loads the image with Glide. Cropping and writing the file run off
 * the main thread, and the output path goes back to the caller through setResult under
 * "crop_path". onDestroy restores the system bars that preInit hid.
 */
package im.valmeno.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.activity.KBUIActivity;

import com.bumptech.glide.Glide;

import im.valmeno.album.R;
import im.valmeno.album.crop.CropLayout;
import im.valmeno.dbmanager.util.IOUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public final class CropActivity extends KBUIActivity {

    private CropLayout cropLayout;
    private String imagePath;
    /**
     * Side length of the square crop area in pixels; cropWidth and cropHeight always hold the same
     * value, both set in preInit.
     */
    private int cropWidth;
    private int cropHeight;

    @Override protected void initData() {
        cropLayout = findViewById(R.id.cropLayout);
    }

    @Override protected void preInit() {
        super.preInit();
        hideSystemBars();
        imagePath = getIntent().getStringExtra("path");
        // An empty path, or a path whose file does not exist, makes the activity finish.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            finish();
        }
        Point point = DensityUtils.getScreenSize(this);
        // The crop square takes its side from the screen width in portrait and from the screen
        // height otherwise; a 1080x1920 portrait screen gives 1080, and a 1920x1080 landscape
        // screen gives 1080 as well.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            cropWidth = cropHeight = point.x;
        }else {
            cropWidth = cropHeight = point.y;
        }
    }

    @Override protected void initListener() {
        // Both sizes must be set before centerCrop() reads them.
        cropLayout.setCropWidth(cropWidth);
        cropLayout.setCropHeight(cropHeight);
        cropLayout.centerCrop();
        setThrottledClickListener(findViewById(R.id.tv_cancel), o -> finish());

        setThrottledClickListener(findViewById(R.id.tv_crop), o -> cropAndSave());
        // fitCenter scales the whole image to fit inside the CropLayout's image view.
        Glide.with(this)
           .load(imagePath)
           .fitCenter()
           .into(cropLayout.getImageView());
    }

    /**
     * Returns the layout resource of the crop screen.
     */
    @Override public int isWindowTranslucent() {
        return R.layout.album_activity_crop_image;
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onDestroy() {
        showSystemBars();
        super.onDestroy();
    }

    /**
     * Sets hide-navigation on every level, adds stable-layout, fullscreen and
     * layout-hide-navigation from Jelly Bean, and adds immersive-sticky from KitKat, so swiped-in
     * bars hide again by themselves; the window-level fullscreen flags are added last.
     */
    private void hideSystemBars() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(systemUiVisibility);

        addFullScreenFlags(this);
    }

    private void showSystemBars() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();

        systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Java binds & tighter than |, so this clears FULLSCREEN and then sets LAYOUT_STABLE
            // rather than clearing it.
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(systemUiVisibility);

        // clean ui flags
        clearFullScreenFlags(this);

        // Posting requestApplyInsets lets the hierarchy re-dispatch window insets after the flag
        // changes, so content is laid out around the restored bars.
        decorView.post(new Runnable() {
            @Override public void run() {
                ViewCompat.requestApplyInsets(decorView);
            }
        });
    }

    private static void addFullScreenFlags(Activity activity) {
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(flag);
    }

    private static void clearFullScreenFlags(Activity activity) {
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = activity.getWindow();
        window.clearFlags(flag);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void cropAndSave() {
        // The emitter body runs on an io thread, and the success callback runs on the main thread,
        // where the activity result is set.
        addDisposable(Observable.create((ObservableOnSubscribe<String>) emitter -> {
            Bitmap bitmap = null;
            FileOutputStream out =null;
            try {
                // The crop is taken on the background thread and written at quality 100 to
                // crop.png in the app's private files directory, replacing any earlier crop.
                bitmap = cropLayout.getCroppedBitmap();
                String fileName = getFilesDir() + "/crop.png";
                out = new FileOutputStream(fileName);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                emitter.onNext(fileName);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                // Runs on success and on failure, so the bitmap is recycled and the stream closed
                // even when getCroppedBitmap, opening the file or compress throws.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                IOUtils.closeQuietly(out);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(path -> {
            // The caller receives the file path in the "crop_path" extra with RESULT_OK; the
            // cancel button finishes without setting a result.
            Intent intent = new Intent();
            intent.putExtra("crop_path", path);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }, throwable -> {
            // The failure was already logged in the emitter; the screen stays open.
        }));
    }
}
