/*
 * Drives the album's storage permission flow under Robolectric: opening the album starts
 * PermissionActivity, the test answers its request, and the album either shows a dialog leading to
 * the app's settings or closes. Other tests check that two requests made at once are asked one
 * after the other, each reaching its own callback, and that a granted permission whose app-op is
 * blocked counts as not held. Main-looper work is run by hand through idle() after each answer.
 */
package im.valmeno.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.valmeno.xrb.base.ui.R;

import im.valmeno.album.Album;
import im.valmeno.album.ui.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions, asked for by the album before it reads the device's images. */
@RunWith(RobolectricTestRunner.class)
public class QTPermissionTest {

    /**
     * Both storage permissions are asked for together, and every answer below carries one result
     * per entry.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks waiting on the main looper, which is where the answers reach the album.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the album as its callers do and answers the system's permission dialog. */
    private AlbumActivity openAlbumAndAnswer(boolean grant) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Album.with(caller).imageChoice().maxCount(9).requestCode(6).start();
        // The album is built from the intent the caller started for result, as it would be
        // launched in the app.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The permission screen is started from the application context, so its intent is recorded
        // on the application.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertArrayEquals(STORAGE, shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
        // Granted before the answer is delivered, so later permission checks already see it.
        if (grant) shadowOf(app).grantPermissions(STORAGE);
        // 0 means granted and -1 denied, one entry for each requested permission.
        dialog.onRequestPermissionsResult(1, STORAGE, new int[]{grant ? 0 : -1, grant ? 0 : -1});
        assertTrue(dialog.isFinishing());
        idle();
        return album;
    }

    @Test
    public void aDeniedPermissionIsExplainedWithTheWayToSettingsAndGrantedThereTheActionRuns() throws Exception {
        AlbumActivity album = openAlbumAndAnswer(false);

        View window = album.getWindow().getDecorView();
        assertEquals(album.getString(R.string.permission_title), ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(album.getString(im.valmeno.album.R.string.permission_storage_tip), ((TextView) window.findViewById(R.id.tv_content)).getText().toString());
        // The confirm button opens this app's details page in the system settings and waits for
        // its result.
        window.findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // granted in the settings: back in the album, the images are read
        shadowOf(app).grantPermissions(STORAGE);
        // Returning from settings, even with RESULT_CANCELED, makes the album check again, and now
        // it finds the permission granted.
        shadowOf(album).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        View loading = album.findViewById(im.valmeno.album.R.id.layout_loading);
        // The loading view hides only after work that is not done on the main looper has finished,
        // so the test polls for at most 100 rounds of 20 ms, about 2 s.
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(album.isFinishing());
    }

    @Test
    public void aDenialTheSystemWillAskAgainForClosesTheAlbumWithoutTheSettingsWay() {
        // When the system reports that it will ask again, the album is expected to close without
        // offering the way to settings.
        for (String permission : STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        AlbumActivity album = openAlbumAndAnswer(false);

        assertTrue(album.isFinishing());
        assertNull(album.getWindow().getDecorView().findViewById(R.id.tv_confirm));
    }

    @Test
    public void aSecondRequestMadeWhileTheFirstIsAskedIsAskedAfterItAndBothGetTheirAnswer() {
        List<String> answered = new ArrayList<>();
        // Both requests are made before either is answered.
        QTPermission.with((Context) app).permission(STORAGE).onGranted(granted -> answered.add("storage")).start();
        QTPermission.with((Context) app).permission(Manifest.permission.CAMERA).onGranted(granted -> answered.add("camera")).start();

        String[][] asked = {STORAGE, {Manifest.permission.CAMERA}};
        // The camera screen is started only after the storage screen is answered, so the intents
        // come out in request order.
        for (String[] permissions : asked) {
            Intent ask = shadowOf(app).getNextStartedActivity();
            PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            assertArrayEquals(permissions, shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
            shadowOf(app).grantPermissions(permissions);
            // A new int array is zero-filled, which answers every permission as granted.
            dialog.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
        }
        idle();
        assertEquals(List.of("storage", "camera"), answered);
    }

    @Test
    public void aGrantedPermissionWhoseOperationIsBlockedCountsAsDenied() {
        shadowOf(app).grantPermissions(STORAGE);
        assertTrue(QTPermission.hasPermissions((Context) app, STORAGE));

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Blocking the read-storage app-op makes the check fail even though the permissions
        // themselves stay granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(QTPermission.hasPermissions((Context) app, STORAGE));
    }
}
