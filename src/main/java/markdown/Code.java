/*
 * Inline code span whose literal is assigned through setLiteral; accept dispatches it to
 * visitCode.
 */
package markdown;

public class Code extends Node {

    private String literal;

    public void setLiteral(final String literal) {
        this.literal = literal;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitCode(this);
    }

}
