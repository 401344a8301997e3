/*
 * Lets a type report how many items it holds through getCount.
 */
package range;

public interface Sized
{
    int getCount();
}
