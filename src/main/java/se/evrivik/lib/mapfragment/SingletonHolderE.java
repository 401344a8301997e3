/*
 * Keeps one lazily created Precondition instance, built by the first getInstance call and returned
 * by later calls.
 */
package se.evrivik.lib.mapfragment;

import tasks.Precondition;

public class SingletonHolderE extends Precondition {
   private static SingletonHolderE instance = null;

   private SingletonHolderE() {
      super();
   }

   public static SingletonHolderE getInstance() {
      if(instance == null) {
         instance = new SingletonHolderE();
      }
      return instance;
   }
}
