package app.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.r_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import p4.l_2;

/**
 * Provides methods to add, remove, and observe cards.
 */
public final class CardRepository
{
	public static final CardRepository INSTANCE;
	private static final r_2 cards;

	public final void addCard(ActionCard pCard)
	{
		l_2.e(pCard, "dialogCard");
		r_2 liveData = cards;
		List current = (List)liveData.e();
		List updated;
		if (current == null || (updated = f4.m_2.y((Collection) current)) == null) {
			updated = new ArrayList();
		}
		updated.add(0, pCard);
		liveData.n(updated);
	}


	public final List getCardsForPlugin(String pPluginId)
	{
		l_2.e(pPluginId, "pluginId");

		List cardList = (List)cards.e();

		if (cardList != null)
		{
			Iterable cardIterable = (Iterable)cardList;
			Collection matching = (Collection)(new ArrayList());

			for(Object item : cardIterable)
			{
				ActionCard card = (ActionCard)item;
				if (l_2.a(card.getPluginId(), pPluginId)) {
					matching.add(item);
				}

			}

			Collection cardIds = (Collection)(new ArrayList(f4.m_2.i((Iterable)matching, 10)));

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
			return f4.m_2.d();
		}
	}

	public final LiveData observeCardsForPlugin(final String pPluginId)
	{
		l_2.e(pPluginId, "pluginId");
		return observeCards(new o4.l_2()
		{
			@Override
			public Object invoke(Object pCard)
			{
				return this.invoke((ActionCard)pCard);
			}

			public final Boolean invoke(ActionCard pCard)
			{
				l_2.e(pCard, "it");
				return l_2.a(pCard.getPluginId(), pPluginId);
			}
		});
	}

	public final LiveData observeCards(final o4.l_2 pFilter)
	{
		l_2.e(pFilter, "filter");
		return Transformations.map(cards, new o4.l_2()
		{
			@Override
			public Object invoke(Object pCards)
			{
				return this.invoke((List)pCards);
			}

			public final List invoke(List pCards)
			{
				l_2.d(pCards, "cards");
				Iterable cardIterable = (Iterable)pCards;
				Collection filtered = (Collection)(new ArrayList());
				Iterator iterator = cardIterable.iterator();

				while(iterator.hasNext()) {
					Object card = iterator.next();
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
		l_2.e(pId, "id");
		r_2 liveData = cards;
		List current = (List)liveData.e();
		List updated;
		if (current == null || (updated = f4.m_2.y((Collection) current)) == null) {
			updated = new ArrayList();
		}
		f4.m_2.m(updated, new o4.l_2()
		{
			@Override
			public Object invoke(Object pCard)
			{
				return this.invoke((ActionCard)pCard);
			}

			public final Boolean invoke(ActionCard it)
			{
				l_2.e(it, "it");
				return l_2.a(it.getCardId(), pId);
			}
		});
		liveData.n(updated);
	}

	private CardRepository()
	{

	}


	static
	{
		INSTANCE = new CardRepository();
		cards = new r_2();
	}
}
