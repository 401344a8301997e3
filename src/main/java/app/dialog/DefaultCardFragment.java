/*
 * Card fragment for PluginInfo that adds nothing to CardFragment's behaviour.
 */
package app.dialog;

import app.launch.PluginInfo;

public final class DefaultCardFragment extends CardFragment<PluginInfo>
{
}
