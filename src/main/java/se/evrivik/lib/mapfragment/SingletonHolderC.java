/*
 * Keeps one lazily created Precondition instance, built by the first getInstance call and returned
 * by later calls.
 */
package se.evrivik.lib.mapfragment;

import tasks.Precondition;

public class SingletonHolderC extends Precondition {
   private static SingletonHolderC instance = null;

   private SingletonHolderC() {
      super();
   }

   public static SingletonHolderC getInstance() {
      if(instance == null) {
         instance = new SingletonHolderC();
      }
      return instance;
   }
}
