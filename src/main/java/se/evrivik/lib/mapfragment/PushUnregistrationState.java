package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class PushUnregistrationState extends Precondition {
   private static PushUnregistrationState instance = null;

   private PushUnregistrationState() {
      super();
   }

   public static synchronized PushUnregistrationState getInstance() {
      if(instance == null) {
         instance = new PushUnregistrationState();
      }
      return instance;
   }
}
