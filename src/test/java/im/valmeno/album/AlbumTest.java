/*
 * Runs the album module's screens under Robolectric against images the test writes to the cache
 * directory. The images are published through a MediaStore provider registered before each test.
 * The first test follows the avatar path from the settings screen: permission request, folder
 * list, cropper, and the crop path handed back to the album's caller. The second starts the album
 * through the Album builder with a one-image limit. Screens open through start(), which records
 * them for destruction in @After, and the main looper is idled by hand so posted work runs.
 */
package im.valmeno.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.mine.activity.MineFragmentRootActivity;
import cn.valmeno.xrb.mine.fragment.SettingFragment;
import cn.valmeno.xrb.user.sdk.UserService;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.ui.AlbumActivity;
import im.valmeno.album.ui.CropActivity;
import im.valmeno.permission.PermissionActivity;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.backend.AppBackend;

/** The album: images from the device's MediaStore by folder, picked, cropped and handed back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Both storage permissions the album asks for; granted through the application's shadow and
     * reported to the permission screen as two grants.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's media: rows of (path, name, folder, date added) that the test puts there. */
    public static class Media extends ContentProvider {
        static final List<Object[]> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, so each row below must supply exactly as
            // many values, in the same order, as the album's query asks for. MatrixCursor rejects
            // a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with the requested columns.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return cursor;
            for (Object[] image : images) {
                File file = new File((String) image[0]);
                // After path, file name, bucket and date come the file's length, a PNG MIME type,
                // and 400 and 300, the size image() writes.
                cursor.addRow(new Object[]{file.getPath(), file.getName(), image[1], image[2], file.length(), "image/png", 400, 300});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    private String accountId;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    @Before
    public void putImagesOnTheDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Two images in different buckets with dates 100 and 200, so ordering newest first puts
        // newer.png ahead of older.png.
        Media.images.clear();
        Media.images.add(new Object[]{image("DCIM/Camera/older.png"), "Camera", 100L});
        Media.images.add(new Object[]{image("Pictures/Screenshots/newer.png"), "Screenshots", 200L});
        // Registered under the MediaStore authority so the album's content resolver queries reach
        // Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
    }

    /** The screens a test opened close after it (a screen left open keeps its event subscriptions). */
    @After
    public void signOut() {
        for (ActivityController<?> screen : opened) screen.destroy();
        // Posting a PageQuery for the account is how these tests sign out.
        if (accountId != null) ServiceRouter.getService(EventBusService.class).post(new PageQuery(accountId));
    }

    private String image(String path) throws Exception {
        File file = new File(app.getCacheDir(), path);
        // Creates the nested DCIM/Camera or Pictures/Screenshots folders before writing into them.
        file.getParentFile().mkdirs();
        // A blank 400 × 300 RGB PNG, a real file that can be decoded and cropped.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric does not run on its own
        // while the test thread is busy.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes of 20 ms, about 4 s, idling the main looper each time. It returns
        // without failing on timeout, so callers assert the state afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more idle so work posted during the last pass also runs.
        idle();
    }

    private void signIn() throws Exception {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        accountId = login.getUser().getId();
        ServiceRouter.getService(accountId, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        ServiceRouter.getService(accountId, UserService.class).syncUserSelfInfo(); // the login keeps the account
        LoginRecord record = new LoginRecord();
        record.setAccountId(accountId);
        record.setLoginTime(System.currentTimeMillis());
        // The login record goes to the DBService fetched without an account id, unlike the tokens
        // and user info stored above for the account.
        ServiceRouter.getService(DBService.class).getDbManager().save(record);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // @After can destroy it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        T activity = screen.get();
        idle();
        return activity;
    }

    /** The grid's cell of the file at position (the camera cell comes first). */
    private static View cell(AlbumActivity album, int position) {
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // Adapter position is the file's position plus one. A holder exists only for a laid-out
        // cell, so callers pass positions that are on screen.
        return grid.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    @Test
    public void theNewAvatarIsPickedByFolderCroppedToASquareAndHandedBack() throws Exception {
        signIn();
        Activity settings = start(MineFragmentRootActivity.class,
                QMUIFragmentActivity.intentOf(app, MineFragmentRootActivity.class, SettingFragment.class));
        // Tapping the avatar row starts the album for a result, and its Intent is read from the
        // settings screen's shadow.
        settings.findViewById(cn.valmeno.xrb.mine.R.id.stv_user_avatar).performClick();
        idle();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        AlbumActivity album = start(AlbumActivity.class, pick);

        // the storage permission is asked for, and granted in the system's dialog
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity dialog = start(PermissionActivity.class, ask);
        shadowOf(app).grantPermissions(STORAGE);
        // The permission screen is handed request code 1 and two results of 0, PERMISSION_GRANTED,
        // as the system would deliver once both are allowed.
        dialog.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        TextView folder = album.findViewById(R.id.tv_switch_dir);
        // The loading layout is hidden once the media rows have been read, and the folder label
        // then names the all-images folder.
        waitFor(() -> album.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("所有图片", folder.getText().toString());

        // folders: all images, then one a bucket, newest first; the camera folder holds the older image
        folder.performClick();
        idle();
        PopupWindow folders = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = folders.getContentView().findViewById(R.id.rv_content_list);
        // The popup's list is measured and laid out by hand at 480 × 800 so its view holders exist
        // for findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Three entries: all images at 0, Screenshots at 1 with the newer image (date 200), and
        // Camera at 2 with the older one (date 100).
        assertEquals(3, list.getAdapter().getItemCount());
        View camera = list.findViewHolderForAdapterPosition(2).itemView;
        // The title is the bucket name followed by its image count in parentheses.
        assertEquals("Camera(1)", ((TextView) camera.findViewById(R.id.tv_gallery_preview_title)).getText().toString());
        camera.performClick();
        idle();
        assertEquals("Camera", folder.getText().toString());

        // the one image of the folder goes to the cropper
        cell(album, 0).performClick();
        Intent cropIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        // Position 0 of the Camera folder is older.png, its only image, passed to the cropper as
        // the path extra.
        assertTrue(cropIntent.getStringExtra("path").endsWith("older.png"));
        CropActivity crop = start(CropActivity.class, cropIntent);
        crop.findViewById(R.id.tv_crop).performClick();
        // The tv_crop tap writes the crop and finishes the screen; waitFor idles until isFinishing
        // turns true.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String cropPath = shadowOf(crop).getResultIntent().getStringExtra("crop_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the width and height of the written file, enough to check
        // that it is a non-empty square.
        BitmapFactory.decodeFile(cropPath, size);
        assertTrue(size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);

        // the album hands the crop on to its caller
        shadowOf(album).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(cropPath, shadowOf(album).getResultIntent().getStringExtra("KEY_CROP_RESULT_PATH"));
    }

    @Test
    public void aMultipleChoiceStopsAtItsLimitAndReturnsTheCheckedFiles() throws Exception {
        // Granted before the album starts, so no permission screen is opened in this test.
        shadowOf(app).grantPermissions(STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder starts AlbumActivity for a result on the caller, with request code 6 and a
        // limit of one image.
        Album.with(caller).imageChoice().maxCount(1).requestCode(6).start();
        AlbumActivity album = start(AlbumActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        waitFor(() -> album.findViewById(R.id.layout_loading).getVisibility() == View.GONE);

        // With all images shown newest first, position 0 is newer.png and position 1 is older.png.
        CompoundButton first = cell(album, 0).findViewById(R.id.check_box);
        CompoundButton second = cell(album, 1).findViewById(R.id.check_box);
        first.performClick();
        // The one-image limit refuses the second check, so only the first stays checked.
        second.performClick();
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());

        album.findViewById(R.id.top_right_btn_ok).performClick();
        idle();
        // The OK button puts the checked files in the result under KEY_RETURN_CHOOSE_ALBUM_LIST.
        ArrayList<AlbumFile> chosen = shadowOf(album).getResultIntent().getParcelableArrayListExtra("KEY_RETURN_CHOOSE_ALBUM_LIST");
        assertNotNull(chosen);
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).getPath().endsWith("newer.png"));
    }
}
