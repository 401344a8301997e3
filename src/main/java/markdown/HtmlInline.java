/*
 * Inline node carrying raw HTML text fixed at construction; accept dispatches it to
 * visitHtmlInline.
 */
package markdown;

public class HtmlInline extends Node {

    private String literal;

    public HtmlInline(final String literal) {
        this.literal = literal;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitHtmlInline(this);
    }
}
