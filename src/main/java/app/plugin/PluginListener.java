/*
 * Combines label events with attachment and suspension into one handler contract.
 */
package app.plugin;

import core.Attachable;
import core.Suspendable;

public interface PluginListener extends EventListener, Attachable, Suspendable {
}
