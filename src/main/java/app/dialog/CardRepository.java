/*
 * Process-wide store of ActionCards, kept as one list inside a MutableLiveData. addCard and
 * removeCard copy the current list, change the copy and publish it as a new value. Observers
 * therefore always get a fresh list instance. observeCards derives a filtered LiveData through
 * Transformations.map, and observeCardsForPlugin fixes that filter to a plugin id.
 * getCardsForPlugin reads the current value once and returns matching card ids. Until the first
 * add or remove, the value is null and reads return an empty list. LiveData's setValue must be
 * called on the main thread.
 */
package app.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provides methods to add, remove, and observe cards.
 */
public final class CardRepository
{
	public static final CardRepository INSTANCE;
	/**
	 * Holds a List of ActionCard. It stays null until the first addCard or removeCard.
	 */
	private static final MutableLiveData cards;

	public final void addCard(ActionCard pCard)
	{
		Intrinsics.checkNotNullParameter(pCard, "dialogCard");
		MutableLiveData liveData = cards;
		List current = (List)liveData.getValue();
		List updated;
		// Copies rather than mutates, so a list already handed to observers never changes under
		// them.
		if (current == null || (updated = CollectionsKt.toMutableList((Collection) current)) == null) {
			updated = new ArrayList();
		}
		// Newest card goes first. Nothing checks for an existing card with the same id, so
		// duplicates can build up.
		updated.add(0, pCard);
		liveData.setValue(updated);
	}


	/**
	 * Returns card ids, not cards, in the order they are stored (newest first).
	 */
	public final List getCardsForPlugin(String pPluginId)
	{
		Intrinsics.checkNotNullParameter(pPluginId, "pluginId");

		List cardList = (List)cards.getValue();

		if (cardList != null)
		{
			Iterable cardIterable = (Iterable)cardList;
			Collection matching = (Collection)(new ArrayList());

			for(Object item : cardIterable)
			{
				ActionCard card = (ActionCard)item;
				if (Intrinsics.areEqual(card.getPluginId(), pPluginId)) {
					matching.add(item);
				}

			}

			// Sized to the number of matches, with 10 as the default when the size is unknown.
			Collection cardIds = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)matching, 10)));

			Iterator it = matching.iterator();
			while(it.hasNext())
			{
				ActionCard card = (ActionCard)it.next();
				cardIds.add(card.getCardId());
			}

			return (List)cardIds;
		}
		else
		{
			return CollectionsKt.emptyList();
		}
	}

	/**
	 * Filters the shared list down to cards whose plugin id equals pPluginId.
	 */
	public final LiveData observeCardsForPlugin(final String pPluginId)
	{
		Intrinsics.checkNotNullParameter(pPluginId, "pluginId");
		return observeCards(new Function1()
		{
			@Override
			public Object invoke(Object pCard)
			{
				return this.invoke((ActionCard)pCard);
			}

			public final Boolean invoke(ActionCard pCard)
			{
				Intrinsics.checkNotNullParameter(pCard, "it");
				return Intrinsics.areEqual(pCard.getPluginId(), pPluginId);
			}
		});
	}

	public final LiveData observeCards(final Function1 pFilter)
	{
		Intrinsics.checkNotNullParameter(pFilter, "filter");
		// The mapping runs again on every new list, so each emission is a freshly filtered list.
		return Transformations.map(cards, new Function1()
		{
			@Override
			public Object invoke(Object pCards)
			{
				return this.invoke((List)pCards);
			}

			public final List invoke(List pCards)
			{
				Intrinsics.checkNotNullExpressionValue(pCards, "cards");
				Iterable cardIterable = (Iterable)pCards;
				Collection filtered = (Collection)(new ArrayList());
				Iterator iterator = cardIterable.iterator();

				while(iterator.hasNext()) {
					Object card = iterator.next();
					// The filter must return a Boolean. Any other result type fails the cast.
					if (((Boolean)pFilter.invoke(card)).booleanValue()) {
						filtered.add(card);
					}
				}

				return (List)filtered;
			}
		});
	}

	public final void removeCard(final String pId)
	{
		Intrinsics.checkNotNullParameter(pId, "id");
		MutableLiveData liveData = cards;
		List current = (List)liveData.getValue();
		List updated;
		if (current == null || (updated = CollectionsKt.toMutableList((Collection) current)) == null) {
			updated = new ArrayList();
		}
		// Removes every card with that id, including duplicates. If none match, the list is
		// unchanged but is still published, so observers are notified anyway.
		CollectionsKt.removeAll(updated, new Function1()
		{
			@Override
			public Object invoke(Object pCard)
			{
				return this.invoke((ActionCard)pCard);
			}

			public final Boolean invoke(ActionCard it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				return Intrinsics.areEqual(it.getCardId(), pId);
			}
		});
		liveData.setValue(updated);
	}

	private CardRepository()
	{

	}


	static
	{
		// The singleton and the empty LiveData are created once, when the class is first loaded.
		INSTANCE = new CardRepository();
		cards = new MutableLiveData();
	}
}
