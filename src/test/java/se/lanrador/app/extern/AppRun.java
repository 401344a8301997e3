package se.lanrador.app.extern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.launch.PluginInfo;
import backend.BackendStandIn;
import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Runs the app as its host would under Robolectric: the backend stand-in on the port that the
 * serverBaseUrl resource names, the main looper idled while the app's background work answers,
 * and what the screen shows read back as texts and as a PNG.
 */
final class AppRun
{
    private static BackendStandIn backend;

    private AppRun()
    {}

    /** The JVM-wide key of the running stand-in: each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "lanrador.backend";

    /**
     * Starts the backend stand-in on its default port once for this sandbox, stopping the one that
     * another sandbox of the test JVM started there.
     */
    static synchronized BackendStandIn backend() throws IOException
    {
        if (backend == null) {
            stopRunning(RUNNING);
            backend = BackendStandIn.start(BackendStandIn.DEFAULT_PORT, Paths.get(BackendStandIn.DEFAULT_DATA));
            final BackendStandIn started = backend;
            System.getProperties().put(RUNNING, (AutoCloseable) started::stop);
        }
        return backend;
    }

    /** Stops the stand-in: the app's server is down until backend() starts it again. */
    static synchronized void stopBackend()
    {
        if (backend != null)
            backend.stop();
        backend = null;
    }

    /** Stops the stand-in that another sandbox of the test JVM keeps under the key. */
    static void stopRunning(String key) throws IOException
    {
        Object running = System.getProperties().get(key);
        if (running instanceof AutoCloseable) {
            try {
                ((AutoCloseable) running).close();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Starts the app as the launcher does and waits until the home screen lists the plugins the
     * backend stand-in serves.
     */
    static Main start() throws IOException
    {
        backend();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("About"));
        return main;
    }

    /**
     * Opens the served plugin with the id as the app opens a plugin tapped in a menu (through its
     * Navigator), with the arguments, and lets the screen settle.
     */
    static PluginInfo open(String pluginId, Bundle args)
    {
        MfrApplication app = MfrApplication.getInstance();
        PluginInfo plugin = app.getServerManager().findByUriOrId(pluginId);
        if (plugin == null)
            throw new AssertionError("not served: " + pluginId);
        app.getDataStore().launch(plugin, args == null ? new Bundle() : args);
        shadowOf(Looper.getMainLooper()).idle();
        return plugin;
    }

    /** Idles the main looper until the condition holds, for thirty seconds at the most (a loaded machine is slow). */
    static boolean waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of the shown text views under the view, in layout order. */
    static List<String> texts(View view)
    {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out)
    {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }

    /** The first view of the type under the view, depth first. */
    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first fragment of the type under the manager, its own first, then their children's. */
    static Fragment find(FragmentManager manager, Class<?> type)
    {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment))
                return fragment;
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** Draws the activity's window into target/NAME.png. */
    static File screenshot(Activity activity, String name) throws IOException
    {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
