/*
 * Block node whose raw HTML literal is assigned through setLiteral; accept dispatches it to
 * visitHtmlBlock.
 */
package markdown;

public class HtmlBlock extends BlockNode {

    private String literal;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitHtmlBlock(this);
    }

    public void setLiteral(final String literal) {
        this.literal = literal;
    }
}
