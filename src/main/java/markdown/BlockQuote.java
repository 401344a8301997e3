/*
 * Block node for a quotation; accept dispatches it to visitBlockQuote.
 */
package markdown;

public class BlockQuote extends BlockNode {

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitBlockQuote(this);
    }

}
