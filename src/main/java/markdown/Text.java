/*
 * Inline text node with a mutable literal that starts as the constructor argument; accept
 * dispatches to visitText.
 */
package markdown;

public class Text extends Node {

    private String literal;

    public Text(final String literal) {
        this.literal = literal;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitText(this);
    }

    /**
     * Feeds toString, e.g. Text{literal=hello}.
     */
    @Override
    protected String describe() {
        return "literal=" + this.literal;
    }

    public String getLiteral() {
        return this.literal;
    }

    public void setLiteral(final String literal) {
        this.literal = literal;
    }

}
