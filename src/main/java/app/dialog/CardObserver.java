/*
 * Callback contract for being told when a card is added or removed.
 */
package app.dialog;

public interface CardObserver
{
    void onCardAdded(ActionCard pCard);
	void onCardRemoved(ActionCard pCard);
}
