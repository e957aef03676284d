/*
 * Starts the app the way a launch would under Robolectric with native graphics, then reports what
 * ends up on the screen. From the package's launch intent it builds each activity and follows the
 * next activity that one starts. It stops after five hops, when nothing new is started, or when a
 * class cannot be loaded. The root views of all visible windows are read through
 * WindowManagerGlobal. Their texts are printed in window order, and their pixels are composed into
 * a PNG, with the application window as the base and other windows drawn over it at their gravity.
 * The test fails only if an activity was started and no text was found.
 */
package cn.valmeno.xrb.main;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.backend.AppBackend;

/**
 * The app's start, as Android does it: the manifest's Application, then its launcher activity and
 * every activity the app starts from there. Prints the texts on the screen and writes the screen
 * to target/start/screen.png. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @BeforeClass
    public static void startBackend() {
        // The local backend must be up before the Application and the first activity make their
        // requests.
        AppBackend.start();
    }

    @Test
    public void launcherShowsTheFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The launch intent comes from the manifest's launcher entry, as a home screen would get
        // it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Five hops bound a chain of screens that keep starting one another; a null intent means
        // the last screen started nothing.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            // An intent without a component is printed whole; that string is not a class name, so
            // the lookup below ends the walk there.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent);
            System.out.println("Starting " + name);
            Class<? extends Activity> type;
            try {
                // asSubclass makes a class that is not an Activity fail with ClassCastException
                // before buildActivity is reached.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Stopped: " + name + " is not in the build yet");
                break;
            }
            // setup takes the activity through create, start and resume, and idling then runs what
            // it posted, such as starting the next screen.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity also removes the intent from the queue, so each hop sees only
            // newly started activities.
            intent = shadowOf(app).getNextStartedActivity();
        }
        List<String> texts = new ArrayList<>();
        List<View> roots = windowRoots();
        for (View root : roots) collectTexts(root, texts);
        // The activity named is the last one built, the screen in front.
        System.out.println("On the screen (" + (activity == null ? "no activity" : activity.getClass().getName()) + "):");
        for (String text : texts) System.out.println("  " + text);
        writePng(roots, new File("target/start/screen.png"));
        // With no activity, the walk stopped before the launcher's class loaded, and the test
        // passes with only the printout.
        if (activity != null) assertFalse("nothing on the screen", texts.isEmpty());
    }

    /** The root view of every window on the screen (activities, dialogs, popups), bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() throws Exception {
        // WindowManagerGlobal is a hidden platform class, so it is reached by name and its mViews
        // list is read by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>();
        for (View view : (List<View>) views.get(instance)) {
            // Hidden windows and windows not yet laid out (width zero) are left out, so they add
            // neither texts nor pixels.
            if (view.getVisibility() == View.VISIBLE && view.getWidth() > 0) roots.add(view);
        }
        return roots;
    }

    private static int type(View root) {
        // Any other kind of layout params yields 0, which is not TYPE_BASE_APPLICATION.
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view skips its whole subtree, including children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and ones that are empty or only whitespace are skipped.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    private static void writePng(List<View> roots, File file) throws Exception {
        if (roots.isEmpty()) return;
        // the activity's own window is the screen; dialogs and popups are drawn over it
        View base = roots.get(0);
        // The first root is the base when no window has the base application type; when several
        // do, the last one found wins.
        for (View root : roots) {
            if (type(root) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) base = root;
        }
        // The bitmap takes the base window's size, and overlay windows are placed inside it.
        int width = base.getWidth(), height = base.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fills whatever the base window leaves transparent.
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View root : roots) {
            if (root == base) continue;
            int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : Gravity.CENTER;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            // Gravity chooses the position: for a 1080-wide screen and an 800-wide window, centred
            // gives x = (1080 - 800) / 2 = 140. Anything other than exactly LEFT or RIGHT is
            // centred.
            int x = horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? width - root.getWidth() : (width - root.getWidth()) / 2;
            int y = vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? height - root.getHeight() : (height - root.getHeight()) / 2;
            // Before each overlay, a translucent colour is blended over everything drawn so far,
            // darkening the layers beneath it.
            canvas.drawColor(0x66000000);
            // save and restore keep one overlay's translation from carrying over to the next.
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        // mkdirs creates target/start when needed; its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
