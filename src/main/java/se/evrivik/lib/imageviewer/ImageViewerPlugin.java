/*
 * Plugin whose parameters must name an image uri. setParams parses the parameter string as JSON
 * and keeps the uri it reads, throwing when no uri was obtained; getImageUri hands that uri out
 * later, and createPanel returns a plain Panel.
 */
package se.evrivik.lib.imageviewer;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.launch.PluginInfo;
import logging.Logger2;
import panel.Panel;
import se.evrivik.lib.mfr.plugin.InternalPlugin;

public class ImageViewerPlugin extends InternalPlugin
{
    private Uri uri;

    public ImageViewerPlugin(JSONObject data, final Uri dataset)
        throws JSONException
    {
        super(data, dataset);
    }

    @Override
    public void setParams(final String paramString)
    {
        super.setParams(paramString);
        // Reset first so a uri from earlier parameters never survives; an empty string or a parse
        // failure leaves it null, which ends in the exception below, after logging in the parse
        // case.
        this.uri = null;
        if ( !TextUtils.isEmpty(paramString))
        {
            try
            {
                final JSONObject params = new JSONObject(paramString);
                this.uri = PluginInfo.optUri(params, "uri");
            }
            catch (final Exception e)
            {
                Logger2.error(
                    "Plugin " + getId() +
                        " could not parse parameters: " + paramString, e);
            }
        }
        if (this.uri == null)
        {
            throw new IllegalArgumentException(
                "Required parameter 'uri' not found!");
        }
    }

    @Override
    public Panel createPanel()
    {
        return(new Panel());
    }

    public Uri getImageUri()
    {
        return this.uri;
    }
}
