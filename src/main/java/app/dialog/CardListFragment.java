package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import p4.l_2;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public final class CardListFragment extends CardFragment<PluginInfo>
{

    @Override
    protected List filterCards(List pCards)
    {
        l_2.e(pCards, "cards");
        if(pCards.size() > 1)
        {
            ActionCard thisCard = ActionCard.FACTORY.createGoToListCard(requireContext(),getPlugin().getId());
            pCards = f4.m_2.c(thisCard);
        }
        return pCards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        l_2.e(inflater, "inflater");
        return inflater.inflate(ResourceIdsTertiary.cardListFragment, container, false);
    }
}
