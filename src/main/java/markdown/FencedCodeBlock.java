/*
 * Block node describing a fenced code block through its fence character, fence length and indent,
 * an info string and the literal body. Every property is a plain field with no validation, so
 * values are kept exactly as set; numbers start at zero and strings at null until a setter runs.
 * accept dispatches it to visitFencedCodeBlock.
 */
package markdown;

public class FencedCodeBlock extends BlockNode {

    private char fenceChar;

    private int fenceLength;

    private int fenceIndent;

    private String info;

    private String literal;

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitFencedCodeBlock(this);
    }

    public char getFenceChar() {
        return this.fenceChar;
    }

    public int getFenceIndent() {
        return this.fenceIndent;
    }

    public int getFenceLength() {
        return this.fenceLength;
    }

    public String getInfo() {
        return this.info;
    }

    public String getLiteral() {
        return this.literal;
    }

    public void setFenceChar(final char fenceChar) {
        this.fenceChar = fenceChar;
    }

    public void setFenceIndent(final int fenceIndent) {
        this.fenceIndent = fenceIndent;
    }

    public void setFenceLength(final int fenceLength) {
        this.fenceLength = fenceLength;
    }

    public void setInfo(final String info) {
        this.info = info;
    }

    public void setLiteral(final String literal) {
        this.literal = literal;
    }

}
