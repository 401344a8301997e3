package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class StartupState extends Precondition {
   private static StartupState instance = null;

   private StartupState() {
      super();
   }

   public static synchronized StartupState getInstance() {
      if(instance == null) {
         instance = new StartupState();
      }
      return instance;
   }
}
