package com.velnemex.prosehat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import com.velnemex.prosehat.stubserver.StubServer;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric the way Android would: starts the backend replacement, launches
 * activities from intents (implicit ones resolved through the manifest), follows the activity a screen
 * starts, and waits for replies that OkHttp delivers on the main looper.
 */
public final class AppDriver {
    /** Activity intents the app started, oldest first, not yet taken. */
    private static final LinkedList<Intent> started = new LinkedList<>();
    private AppDriver() {
    }

    /** Starts stubs/server (once per JVM) and gives the device the ANDROID_ID a real one has. */
    public static void startServer() {
        started.clear();
        StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until {@code done} holds, failing after {@code ms} of real time. */
    public static void idleUntil(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names or resolves to. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(component.getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves what Robolectric recorded (newest first) into {@link #started}, oldest first. */
    private static boolean drain() {
        LinkedList<Intent> newest = new LinkedList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.addFirst(i);
        }
        started.addAll(newest);
        return !started.isEmpty();
    }

    /** The oldest activity intent the app started and no one took, waiting up to {@code ms}; null if none. */
    public static Intent nextStarted(long ms) {
        try {
            idleUntil("a started activity", AppDriver::drain, ms);
        } catch (AssertionError e) {
            return null;
        }
        return started.removeFirst();
    }

    /** Launches the next activity the app started. */
    public static <T extends Activity> T follow() {
        Intent next = nextStarted(10000);
        if (next == null) {
            throw new AssertionError("the app started no activity");
        }
        return launch(next);
    }
}
