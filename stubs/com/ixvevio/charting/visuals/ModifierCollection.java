/*
 * Stand-in for the chart library's modifier collection of a surface (the library is served by no
 * registry): modifiers added are attached to the surface's services, removed ones detached.
 */
package com.ixvevio.charting.visuals;

import java.util.ArrayList;

import app.services.ParentContext;
import chart.modifiers.SurfaceHost;

public class ModifierCollection extends ArrayList<SurfaceHost>
{
    private final ParentContext services;

    public ModifierCollection(ParentContext services)
    {
        this.services = services;
    }

    @Override
    public boolean add(SurfaceHost modifier)
    {
        boolean added = super.add(modifier);
        modifier.onAttach(services);
        return added;
    }

    @Override
    public SurfaceHost remove(int index)
    {
        SurfaceHost removed = super.remove(index);
        removed.onDetach();
        return removed;
    }

    @Override
    public boolean remove(Object modifier)
    {
        boolean removed = super.remove(modifier);
        if (removed)
            ((SurfaceHost) modifier).onDetach();
        return removed;
    }

    @Override
    public void clear()
    {
        SurfaceHost[] items = toArray(new SurfaceHost[0]);
        super.clear();
        for (SurfaceHost modifier : items)
            modifier.onDetach();
    }
}
