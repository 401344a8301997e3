package app.common;

import se.evrivik.lib.imageviewer.ImageViewerPlugin;
import se.evrivik.lib.mfr.plugin.PluginFactory;

/**
 * Maps the "ImageViewer" type id of internal plugins to ImageViewerPlugin.
 */
public class CommonPluginResolver implements PluginFactory.InternalPluginResolver {
    private static CommonPluginResolver instance;

    public static CommonPluginResolver getInstance() {
        if (instance == null) {
            instance = new CommonPluginResolver();
        }
        return instance;
    }

    @Override
    public Class resolveInternal(String name) {
        if ("ImageViewer".equals(name))
            return ImageViewerPlugin.class;
        return null;
    }
}
