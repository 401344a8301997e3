/*
 * Maps the internal plugin type "Spot" to SpotPlugin and returns null for any other type. A lazily
 * created shared instance is available through getInstance.
 */
package spot.app;

import se.evrivik.lib.mfr.plugin.PluginFactory;
import se.evrivik.lib.spot.SpotPlugin;

/**
 * Resolves internal plugin types to their plugin classes.
 */
public class SpotPluginFactory
  implements PluginFactory.InternalPluginResolver {

  private static SpotPluginFactory instance;

  public SpotPluginFactory() {}

  public static SpotPluginFactory getInstance() {
    if (instance == null) instance=new SpotPluginFactory();

    return instance;
  }

  @Override
  public Class resolveInternal(String aType) {
    if ("Spot".equals(aType)) return SpotPlugin.class;

    // null means the type is not one this resolver handles, including a null type.
    return null;
  }

}
