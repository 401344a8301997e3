package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.categories.CategoryContentsFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PluginManager;

/**
 * Deep links lanrador://start/?type=…&internal_app_id=…&guid=… delivered to Main as Android
 * delivers a VIEW intent: the matching plugin opens with the other query values as arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest
{
    @Test
    public void deepLinkOpensThePluginWithItsQueryValuesAsArguments() throws Exception
    {
        AppRun.backend();
        Uri link = Uri.parse("lanrador://start/?type=INTERNAL&internal_app_id=CategoryContents"
                + "&category_name=service&category_label=Service%20points");
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue("contents of the linked category: " + AppRun.texts(root),
                AppRun.waitFor(() -> PluginMenusTest.mainFragment(main) instanceof CategoryContentsFragment
                        && AppRun.texts(root).contains("Fault reports")));
        Bundle args = PluginMenusTest.mainFragment(main).getArguments();
        assertEquals("service", args.getString("category_name"));
        assertEquals("Service points", args.getString("category_label"));
        assertFalse(AppRun.texts(root).contains("Customer service"));
    }

    @Test
    public void linkParsing() throws Exception
    {
        AppRun.start();
        PluginManager plugins = MfrApplication.getInstance().getServerManager();
        // the guid names the plugin, whatever the type says
        assertEquals("about", plugins.findByQuery(Uri.parse(
                "lanrador://start/?type=INTERNAL&internal_app_id=Spot&guid=lanrador-about")).getId());
        // without a guid, the plugin of the internal app id's class
        assertEquals("spot", plugins.findByQuery(Uri.parse("lanrador://start/?type=INTERNAL&internal_app_id=Spot")).getId());
        assertEquals("web", plugins.findByQuery(Uri.parse("lanrador://start/?type=EXTERNAL")).getId());
        assertNull(plugins.findByQuery(Uri.parse("lanrador://start/?type=NONE&guid=lanrador-about")));
        assertNull(plugins.findByQuery(Uri.parse("lanrador://start/?guid=unknown")));

        Bundle args = new Bundle();
        PluginManager.copyQueryToBundle(Uri.parse(
                "lanrador://start/?type=INTERNAL&internal_app_id=About&guid=lanrador-about&view_type=1&region=se3"), args);
        assertEquals(2, args.size());
        assertEquals(1, args.getInt("view_type"));
        assertEquals("se3", args.getString("region"));
    }
}
