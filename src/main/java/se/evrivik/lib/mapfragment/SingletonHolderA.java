/*
 * Keeps one lazily created Precondition instance, built by the first getInstance call and returned
 * by later calls.
 */
package se.evrivik.lib.mapfragment;

import tasks.Precondition;

public class SingletonHolderA extends Precondition {
   private static SingletonHolderA instance = null;

   private SingletonHolderA() {
      super();
   }

   public static SingletonHolderA getInstance() {
      if(instance == null) {
         instance = new SingletonHolderA();
      }
      return instance;
   }
}
