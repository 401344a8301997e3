package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the application from the manifest, Main from its launcher intent, the plugin
 * list from the backend stand-in and the home screen. Run alone, it is the program's start
 * command: it prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest
{
    @BeforeClass
    public static void startBackend() throws Exception
    {
        AppRun.backend();
    }

    @Test
    public void homeScreenShowsTheServedPlugins() throws Exception
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View root = main.getWindow().getDecorView();

        boolean shown = AppRun.waitFor(() -> AppRun.texts(root).contains("About"));
        List<String> texts = AppRun.texts(root);
        System.out.println("Home screen: " + texts);
        System.out.println("Screenshot: " + AppRun.screenshot(main, "home"));
        AdapterView<?> grid = AppRun.find(root, AdapterView.class);
        assertTrue("served plugins on the home screen: " + texts, shown && texts.contains("Opening hours"));
        assertTrue("the grid holds the served plugins", grid.getAdapter().getCount() > 30);
    }
}
