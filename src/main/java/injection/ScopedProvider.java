/*
 * Marker interface that adds nothing to InstanceProvider beyond its type.
 */
package injection;

import provider.InstanceProvider;

public interface ScopedProvider extends InstanceProvider {
}
