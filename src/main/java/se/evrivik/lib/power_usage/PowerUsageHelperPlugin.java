/*
 * A plugin-list entry that reports itself as a child helper list and returns the helper list of
 * the PowerUsagePlugin given at construction, read again on each call.
 */
package se.evrivik.lib.power_usage;

import java.util.ArrayList;

import se.evrivik.lib.mfr.plugin.PluginListPlugin;

public class PowerUsageHelperPlugin extends PluginListPlugin {

	private final PowerUsagePlugin powerUsagePlugin;

	public PowerUsageHelperPlugin(PowerUsagePlugin powerUsagePlugin) {
		this.powerUsagePlugin	= powerUsagePlugin;
	}

	@Override
	public boolean isHelperList() {
		return true;
	}

	@Override
	public boolean isChildPlugin() {
		return true;
	}

	public ArrayList getHelpers() {
		return powerUsagePlugin.getHelpers();
	}
}
