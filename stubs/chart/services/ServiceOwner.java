/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: holders of a service context.
 */
package chart.services;

import app.services.ParentContext;

public interface ServiceOwner
{
    ParentContext getServices();
}
