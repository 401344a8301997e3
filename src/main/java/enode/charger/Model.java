package enode.charger;

import app.transaction.TransactionEvent;

/**
 * Marker for the Enode model classes.
 */
@SuppressWarnings("unused")
public interface Model extends TransactionEvent
{
}
