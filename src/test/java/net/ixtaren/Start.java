package net.ixtaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.ixtaren.activities.MainActivity;
import net.ixtaren.utils.CrimAppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.phone.Phone;
import stubs.server.CrimServer;

/**
 * The start: Robolectric plays the phone, with the stand-ins of stubs/ and the server's
 * replacement on a local port, and starts the app as Android does, the Crim application and then
 * the launcher MainActivity, which asks GCM's stand-in for the push registration. It prints the
 * texts of the screen that the launcher opens and draws it to target/screen.png.
 *
 *   mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CrimServer server = Host.startServer();
        System.out.println("server: " + server.url());
        // setup() runs the launcher through resume, where it starts the next screen.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read before the wait, as the intent the launcher started.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher asked GCM for the registration id; the phone runs until the app keeps it.
        Phone.await(() -> !CrimAppPref.getStringValue(launcher, CrimAppPref.KEY_GCM_REG_ID, "").isEmpty());
        System.out.println("push registration: " + CrimAppPref.getStringValue(launcher, CrimAppPref.KEY_GCM_REG_ID, ""));
        // Opens the screen the launcher chose, by its class name and with the launcher's intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs the work posted while the screen started, so that the texts and drawing are final.
        ShadowLooper.idleMainLooper();
        show(screen);
        server.stop();
    }

    /** Prints the visible texts of the screen and saves a screenshot of it. */
    static void show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view must have been laid out. createBitmap refuses a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project directory under mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: target/screen.png)");
    }

    /**
     * A view that is not visible is skipped with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
