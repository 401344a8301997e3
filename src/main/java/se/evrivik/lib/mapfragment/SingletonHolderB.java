/*
 * Keeps one lazily created Precondition instance, built by the first getInstance call and returned
 * by later calls.
 */
package se.evrivik.lib.mapfragment;

import tasks.Precondition;

public class SingletonHolderB extends Precondition {
   private static SingletonHolderB instance = null;

   private SingletonHolderB() {
      super();
   }

   public static SingletonHolderB getInstance() {
      if(instance == null) {
         instance = new SingletonHolderB();
      }
      return instance;
   }
}
