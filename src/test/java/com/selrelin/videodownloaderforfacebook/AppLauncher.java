/*
 * Walks the app screen by screen, like a user who only ever waits. Each pass builds the activity
 * named by the current intent and lets time run until that activity starts another one. It then
 * prints the texts and saves a screenshot before moving on to the next intent. The walk ends when
 * a screen starts nothing within its time budget.
 */
package com.selrelin.videodownloaderforfacebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not part of the test suite: starts the app under Robolectric as
 * Android would (the manifest's Application, then its launcher activity), runs the main looper
 * with time advancing and follows each activity that the app itself starts. For each screen it
 * prints the activity and its visible texts (and those of a dialog it shows) and saves a
 * screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This resolves to the manifest's launcher activity. It is null when the package has none,
        // and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int screen = 1; intent != null && intent.getComponent() != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so its views
            // are laid out before any waiting starts.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the inner loop can tell whether this activity starts something new.
            intent = null;
            // Up to 5 s of app time, and of real time for the app's background threads.
            for (int step = 0; step < 50 && intent == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // Takes the oldest intent this activity has started and not yet handed out. A
                // non-null intent ends the wait and names the next screen.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + type.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so it is printed only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the size the decor view was laid out with in setup().
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example, the second screen, of type HomeActivity, is saved as
            // 2-HomeActivity.png.
            File file = new File(screens, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped, so only what a user could see is
        // printed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out. Other views are only walked, not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
