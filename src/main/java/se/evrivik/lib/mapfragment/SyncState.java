package se.evrivik.lib.mapfragment;

import tasks.Precondition;

/**
 * Condition shared by the registration tasks (see MfrRegistrar).
 */
public class SyncState extends Precondition {
   private static SyncState instance = null;

   private SyncState() {
      super();
   }

   public static synchronized SyncState getInstance() {
      if(instance == null) {
         instance = new SyncState();
      }
      return instance;
   }
}
