/*
 * Data-free leaf node; accept dispatches it to visitSoftLineBreak.
 */
package markdown;

/**
 * Line break in text.
 */
public class SoftLineBreak extends Node
{

    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visitSoftLineBreak(this);
    }

}
