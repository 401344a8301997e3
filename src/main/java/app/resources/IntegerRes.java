/*
 * Holds one named int constant, set in the static initializer.
 */
package app.resources;

public abstract class IntegerRes {
  public static int integer_7f0b0039;

  static {
    integer_7f0b0039 = 2131427385;
  }
}
