/*
 * Node carrying a literal string fixed at construction; accept dispatches it to visitComment.
 */
package markdown;

/**
 * Comment node with its literal content.
 */
public class Comment extends Node
{

    private String literal;

    public Comment(final String literal)
    {
        this.literal = literal;
    }

    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visitComment(this);
    }

}
