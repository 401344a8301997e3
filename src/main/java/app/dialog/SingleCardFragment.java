/*
 * Card fragment for PluginInfo that cannot be dismissed and inflates its own single-card layout
 * without attaching it to the container.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public final class SingleCardFragment extends CardFragment<PluginInfo>
{
    @Override
    public boolean isDismissable()
    {
        // Always false, whatever the card's own dismissible flag says.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(ResourceIdsTertiary.singleCardFragment, container, false);
    }
}
