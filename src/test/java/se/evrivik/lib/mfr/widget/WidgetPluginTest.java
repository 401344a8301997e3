package se.evrivik.lib.mfr.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the Widget plugin reads its layouts from the params. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPluginTest
{
    static WidgetPlugin widget(String params) throws Exception
    {
        JSONObject option = new JSONObject().put("Pluginoption", new JSONObject().put("name", "PARAMS")).put("value", params);
        JSONObject json = new JSONObject().put("id", "w").put("Pluginvalue", new JSONArray().put(option));
        return new WidgetPlugin(json, Uri.parse("http://127.0.0.1:8089/"));
    }

    @Test
    public void layoutsPerOrientation() throws Exception
    {
        WidgetPlugin plugin = widget("{\"layout\": ["
                + "{\"orientation\": \"landscape\", \"widget\": [{\"plugin_id\": \"news\", \"label\": \"News\", \"view_type\": 2, \"weight\": 3, \"important\": 1}]},"
                + "{\"orientation\": \"landscape\", \"widget\": [{\"plugin_id\": \"spot\"}]},"
                + "{\"axis\": \"horizontal\", \"widget\": [{\"plugin_id\": \"about\"}, {\"plugin_id\": \"spot\"}]}]}");
        WidgetPlugin.Layout landscape = plugin.getLayout(WidgetPlugin.Layout.Orientation.Landscape);
        // the orientation's own axis; a second layout for it is ignored
        assertEquals(WidgetPlugin.Layout.Axis.Horizontal, landscape.getAxis());
        WidgetConfig news = landscape.getWidgets().get(0);
        assertEquals(1, landscape.getWidgets().size());
        assertEquals("news", news.getPluginId());
        assertEquals("News", news.getLabel());
        assertEquals(2, news.getViewType());
        assertEquals(3, news.getWeight());
        assertEquals(true, news.isImportant());
        // no portrait layout: the one for any orientation
        WidgetPlugin.Layout portrait = plugin.getLayout(WidgetPlugin.Layout.Orientation.Portrait);
        assertSame(plugin.getLayout(WidgetPlugin.Layout.Orientation.Any), portrait);
        assertEquals(WidgetPlugin.Layout.Axis.Horizontal, portrait.getAxis());
        assertEquals(2, portrait.getWidgets().size());
    }

    @Test
    public void paramsWithoutAUsableLayoutAreRefused() throws Exception
    {
        for (String params : new String[] { "{}", "{\"layout\": []}", "{\"layout\": [{\"widget\": []}]}" }) {
            try {
                widget(params);
                fail("accepted: " + params);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
