/*
 * Empty abstract base class with only a no-argument constructor.
 */
package app.media;

public abstract class Marker
{

    public Marker()
    {
    }

}
