package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition of sending statistics reports: the device has made itself known to the current
 * server (the startup task is done, see StartupState).
 */
public class SendPrecondition extends Precondition {
   private static SendPrecondition instance = null;

   private SendPrecondition() {
      super();
   }

   public static synchronized SendPrecondition getInstance() {
      if(instance == null) {
         instance = new SendPrecondition();
      }
      return instance;
   }

   @Override
   public boolean isDone() {
      return StartupState.getInstance().isDone();
   }
}
