/*
 * Card fragment for PluginInfo that shows cards directly only when there is at most one. When
 * there are several, it shows one go-to-list card in their place. It inflates its own card-list
 * layout and does not attach it to the container itself.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.launch.PluginInfo;

import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public final class CardListFragment extends CardFragment<PluginInfo>
{

    @Override
    protected List filterCards(List pCards)
    {
        Intrinsics.checkNotNullParameter(pCards, "cards");
        // With 0 or 1 cards the list is returned unchanged. For example, 3 cards become a
        // one-element list holding the go-to-list card for this plugin's id.
        if(pCards.size() > 1)
        {
            ActionCard thisCard = ActionCard.FACTORY.createGoToListCard(requireContext(),getPlugin().getId());
            // listOf gives a read-only list, so callers must not try to modify the result.
            pCards = kotlin.collections.CollectionsKt.listOf(thisCard);
        }
        return pCards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        return inflater.inflate(ResourceIdsTertiary.cardListFragment, container, false);
    }
}
