package common;

/**
 * A description text with the value it describes.
 */
public class DescriptionPair
{
    public final String text;
    public final Double value;

    public DescriptionPair(String text, Double value)
    {
        this.text = text;
        this.value = value;
    }
}
