/*
 * Inline node holding a mutable literal string, null until setLiteral runs; accept dispatches to
 * visitPlainText.
 */
package markdown;

public class PlainText extends Node {

    private String literal;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitPlainText(this);
    }

    public String getLiteral() {
        return this.literal;
    }

    public void setLiteral(final String literal) {
        this.literal = literal;
    }

}
