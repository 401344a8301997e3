package app.transaction;

public interface TransactionInterceptor {

   /**
    * Called when a new transaction event is received
    */
   boolean shouldProceed( Transaction ta, TransactionEvent event );
   boolean shouldExecute( Transaction ta );
   boolean shouldRetry( Transaction ta );
   boolean handleError( Transaction ta, TransactionResult res );
}
