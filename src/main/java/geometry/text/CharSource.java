/*
 * Declares an index, a length, and empty and validity checks for a character source.
 */
package geometry.text;

public interface CharSource {
  public abstract int getIndex();

  public abstract boolean isEmpty();

  public abstract boolean isValid();

  public abstract int length();
}
