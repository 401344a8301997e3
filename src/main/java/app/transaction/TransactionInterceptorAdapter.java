/*
 * Base interceptor that lets every transaction proceed, execute and retry, and handles no errors,
 * so subclasses override only the hooks they need.
 */
package app.transaction;

public abstract class TransactionInterceptorAdapter implements TransactionInterceptor {
   @Override
   public boolean shouldProceed( Transaction ta, TransactionEvent event ) {
      return true;
   }
   @Override
   public boolean shouldExecute( Transaction ta ) {
      return true;
   }
   @Override
   public boolean shouldRetry( Transaction ta ) {
      return true;
   }
   @Override
   public boolean handleError( Transaction ta, TransactionResult res ) {
      return false;
   }
}
