/*
 * Keeps one lazily created Precondition instance, built by the first getInstance call and returned
 * by later calls.
 */
package se.evrivik.lib.mapfragment;

import tasks.Precondition;

public class SingletonHolderD extends Precondition {
   private static SingletonHolderD instance = null;

   private SingletonHolderD() {
      super();
   }

   public static SingletonHolderD getInstance() {
      if(instance == null) {
         instance = new SingletonHolderD();
      }
      return instance;
   }
}
