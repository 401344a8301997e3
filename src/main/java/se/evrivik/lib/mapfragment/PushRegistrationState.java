package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class PushRegistrationState extends Precondition {
   private static PushRegistrationState instance = null;

   private PushRegistrationState() {
      super();
   }

   public static synchronized PushRegistrationState getInstance() {
      if(instance == null) {
         instance = new PushRegistrationState();
      }
      return instance;
   }
}
