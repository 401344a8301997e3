/*
 * Fragment type joining BasePluginFragment with the Marker interface; adds no members.
 */
package se.evrivik.lib.mapfragment;

import app.launch.PluginInfo;

public class PluginHolder<T extends PluginInfo>
        extends BasePluginFragment<T>
    implements Marker {

}
