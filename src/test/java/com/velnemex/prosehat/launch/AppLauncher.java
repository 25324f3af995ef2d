package com.velnemex.prosehat.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velnemex.prosehat.AppDriver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test (surefire's default includes don't match the name): "starts the app" under
 * Robolectric, the host here. Run through {@link LaunchApp#main}. Starts the backend replacement,
 * launches the manifest's LAUNCHER activity (with the data URI of -Dapp.link, as a tapped link would),
 * lets the splash timer run, follows the activity it starts, prints the view tree and writes a PNG; with a link,
 * also the screen that Home_Activity opens for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppDriver.startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        String link = System.getProperty("app.link", "");
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        System.out.println("== launching " + intent.getComponent().flattenToShortString() + (link.isEmpty() ? "" : " with " + link));
        Activity splash = AppDriver.launch(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = AppDriver.nextStarted(15000);
        if (next == null) {
            throw new IllegalStateException(splash.getLocalClassName() + " started no activity");
        }
        Activity activity = AppDriver.launch(next);
        show(activity, System.getProperty("app.screenshot", "target/screenshots/launch.png"));
        Intent opened = AppDriver.nextStarted(500);
        if (opened != null) {
            System.out.println("== " + activity.getLocalClassName() + " opened " + opened);
            if (!link.isEmpty()) {
                // the link's screen, as the user sees it next
                show(AppDriver.launch(opened), "target/screenshots/launch-link.png");
            }
        }
    }

    /** Lets the screen's first requests answer, then prints its view tree and writes a PNG. */
    private static void show(Activity activity, String file) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== on screen: " + activity.getClass().getName() + " (" + decor.getWidth() + "x" + decor.getHeight() + " px)"
                + (activity.getIntent().getExtras() != null ? " extras " + activity.getIntent().getExtras() : "")
                + (activity.getIntent().getData() != null ? " data " + activity.getIntent().getData() : ""));
        dump(decor, "", decor.getResources());
        File png = new File(file);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent, Resources res) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // generated id
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        line.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", res);
            }
        }
    }
}
