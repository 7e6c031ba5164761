/*
 * Starts the local Backend and prints its URL, then builds whatever activity the launcher intent
 * names, on a 411 by 820 dp screen with native graphics. It waits for the backend's answers to
 * reach the screen, prints every visible text, and draws the decor view into a bitmap saved as
 * PNG. The activity class is read from the launcher intent's component, so the run follows the
 * manifest's launcher entry.
 */
package com.talbefen.moveon_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the backend stand-in on loopback, then the app's launcher opened as
 * the launcher intent does; prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartApp {

    @BeforeClass
    public static void backend() {
        System.out.println("Backend stand-in on " + TestBackend.start().url());
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Blocks until some visible text contains "KM"; await fails the run after 10 seconds
        // otherwise.
        TestBackend.await(() -> texts(activity.getWindow().getDecorView()).contains("KM"));
        System.out.println(texts(activity.getWindow().getDecorView()));
        View screen = activity.getWindow().getDecorView();
        // setup() has laid the decor view out, so its width and height are nonzero; createBitmap
        // throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws and the screen is not saved.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start.png");
    }

    /**
     * Walks the tree depth-first and adds the text of each shown, non-empty TextView, one per
     * line. isShown also checks ancestors, so children of a hidden group are skipped.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
