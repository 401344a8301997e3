package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import p4.l_2;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public final class SingleCardFragment extends CardFragment<PluginInfo>
{
    @Override
    public boolean isDismissable()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        l_2.e(inflater, "inflater");
        return inflater.inflate(ResourceIdsTertiary.singleCardFragment, container, false);
    }
}
