/*
 * Stand-in for the chart library's holder of a service context (the library is served by no registry).
 */
package app.framework;

import app.services.ParentContext;

public interface ServicesProvider
{
    ParentContext getServices();
}
