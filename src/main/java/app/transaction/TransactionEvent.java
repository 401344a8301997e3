/*
 * Empty marker type that shouldProceed receives with each transaction.
 */
package app.transaction;

public interface TransactionEvent {
}
