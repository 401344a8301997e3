package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class AuthState extends Precondition {
   private static AuthState instance = null;

   private AuthState() {
      super();
   }

   public static synchronized AuthState getInstance() {
      if(instance == null) {
         instance = new AuthState();
      }
      return instance;
   }
}
