/*
 * Opens Splash, then the screen that Host.next returns for Login.class, and passes each one to
 * show; Host.prepare gets the configured default coordinates before either is started. show lays
 * the window out at a fixed 480x800, prints its visible non-empty texts in tree order and draws
 * the same tree into a PNG.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import seltafen.quaretor.configuration.AppConfig;

/**
 * The start command (README): the stand-in server, then the launcher activity Splash as a new
 * user would meet it; each screen reached is printed and saved as target/screens/NAME.png.
 * Excluded from the test run; run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.prepare(AppConfig.defaultLat, AppConfig.defaultLng);
        Splash splash = Host.startSplash();
        show(splash);
        show(Host.next(splash, Login.class));
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact 480x800 measure and layout must come before draw, so that the tree fills the
        // bitmap of the same size made below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named only by the simple class name, so two screens of one class share one
        // file and the second overwrites the first.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first, and a GONE or INVISIBLE view drops its whole subtree. Buttons
     * are TextViews, so their labels count: a visible layout holding Button "OK" and a GONE
     * TextView "Err" gives " [OK]".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
