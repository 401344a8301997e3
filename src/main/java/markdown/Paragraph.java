/*
 * Block node for a paragraph; accept dispatches it to visitParagraph.
 */
package markdown;

public class Paragraph extends BlockNode {

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitParagraph(this);
    }

}
