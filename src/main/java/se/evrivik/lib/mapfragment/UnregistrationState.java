package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class UnregistrationState extends Precondition {
   private static UnregistrationState instance = null;

   private UnregistrationState() {
      super();
   }

   public static synchronized UnregistrationState getInstance() {
      if(instance == null) {
         instance = new UnregistrationState();
      }
      return instance;
   }
}
