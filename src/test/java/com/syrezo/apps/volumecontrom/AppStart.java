/*
 * Robolectric test that boots the app the way a launcher would and saves a PNG of the first
 * screen. It also provides launch(), which the other tests reuse to get the launcher activity
 * created, resumed and settled. The fixed 360x640dp xhdpi qualifiers and native graphics mode give
 * a real-sized screen that is actually drawn.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, under Robolectric, which stands in for the device: resolves the activity that
 * the manifest declares as MAIN/LAUNCHER, starts it as the launcher does and writes a screenshot
 * of what it shows. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Resolves the launcher activity through the PackageManager, then creates, starts and resumes it. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is found from the manifest, not named in the test. This intent is
        // null if no MAIN/LAUNCHER activity is declared.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window is attached
        // and laid out before it is read.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Drains queued main-thread work, such as task results and notification posts, so callers
        // see the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        // The decor view is sized by the qualifiers: 360dp by 640dp at xhdpi, which is 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This is a relative path, so the file lands under target in the directory the test runs
        // from. The quality value 100 has no effect on lossless PNG.
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the started app: " + file.getAbsolutePath());
    }
}
