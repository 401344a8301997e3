/*
 * Data-free leaf node; accept dispatches it to visitHardLineBreak.
 */
package markdown;

/**
 * Hard line break in text.
 */
public class HardLineBreak extends Node
{

    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visitHardLineBreak(this);
    }

}
