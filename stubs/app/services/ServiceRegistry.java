/*
 * Stand-in for the chart library's service registry (the library is served by no registry).
 * Holds its own services and, while attached, falls back to its parent context.
 */
package app.services;

import java.util.HashMap;

public class ServiceRegistry implements ParentContext
{
    private final HashMap<Class, Object> services = new HashMap<>();

    private ParentContext parent;

    @Override
    public void register(Class type, Object service)
    {
        services.put(type, service);
    }

    @Override
    public <T> T getService(Class<T> type)
    {
        Object service = services.get(type);
        if (service == null && parent != null)
            service = parent.getService(type);
        return type.cast(service);
    }

    public void onAttach(ParentContext parent)
    {
        this.parent = parent;
    }

    public void onDetach()
    {
        this.parent = null;
    }

    public boolean isAttached()
    {
        return parent != null;
    }
}
