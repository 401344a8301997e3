package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class RegistrationState extends Precondition {
   private static RegistrationState instance = null;

   private RegistrationState() {
      super();
   }

   public static synchronized RegistrationState getInstance() {
      if(instance == null) {
         instance = new RegistrationState();
      }
      return instance;
   }
}
