/*
 * Declares character access, a start and end, comparison of two CharSource values, and copying a
 * count between w_2 objects.
 */
package geometry.text;

import G4.w_2;

public interface CharComparator {
  public abstract char charAt();

  public abstract char getEnd();

  public abstract int getStart();

  public abstract int compare(CharSource aThat, CharSource aOther);

  public abstract void copyTo(
    w_2 aSrc, w_2 aDst, int aCount);
}
