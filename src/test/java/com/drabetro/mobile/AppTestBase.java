package com.drabetro.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drabetro.mobile.activity.DrabeTro;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the local server (stubs/server) once, points the app at it, and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Static, so it is shared by every test class in the JVM: the server starts once and its port
     * is reused.
     */
    protected static String host;

    @Before
    public void pointAppAtServer() throws Exception {
        // Port 0 lets the OS pick a free port; once host is set, later tests skip the start.
        if (host == null) host = "127.0.0.1:" + startServer(Paths.get("stubs/server/data.json")).getAddress().getPort();
        // a new process on a device: FileProvider keeps the roots of an earlier test's storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection and cleared before
        // every test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric gives each test a fresh application, so the API client is set up again even
        // when the server is reused.
        pointAppAt(host);
    }

    /** Starts a local server (stubs/server) on a free port with this data file. */
    protected static HttpServer startServer(Path data) throws Exception {
        // CmsServer sits in the unnamed package, which code in a named package cannot import, so
        // it is looked up by name.
        return (HttpServer) Class.forName("CmsServer").getMethod("start", int.class, Path.class).invoke(null, 0, data);
    }

    protected static void pointAppAt(String host) {
        System.setProperty("api.host", host);
        ((DrabeTro) RuntimeEnvironment.getApplication()).initApiClient();
    }

    /** Runs the main looper until the condition holds (background threads finish on their own). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = condition.call();
            // A null answer counts as not yet.
            if (ok != null && ok) return;
            // The deadline is checked after the condition, so a condition that holds on the last
            // round still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(25);
        }
    }

    /** Waits until the app has started the given screen; returns the intent it was started with. */
    protected static Intent waitForStarted(Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent next;
            // Drains every pending start; starts of other screens are dropped and the last
            // matching one is kept.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, even text views that are themselves visible.
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Writes a PNG of the screen under target/screens/. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unmeasured root still gives a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
