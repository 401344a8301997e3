/*
 * Block node holding the literal text of an indented code block, null until set; accept dispatches
 * to visitIndentedCodeBlock.
 */
package markdown;

public class IndentedCodeBlock extends BlockNode {

    private String literal;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitIndentedCodeBlock(this);
    }

    public String getLiteral() {
        return this.literal;
    }

    public void setLiteral(final String literal) {
        this.literal = literal;
    }

}
